package com.valmera.gold_valley_zavod.d;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.q_r_l_c;

/**
 * Opened by Splash.Check_update when the server has another version. Shows where the new APK is
 * and hands that address to the system (browser / download manager), which downloads it and
 * offers the install. It does not run Check_update itself, which would open it again.
 */
public class Yangilash_oyna extends AppCompatActivity {
    ImageView btn_ortga;
    TextView txt_manzil;
    Button btn_yuklash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yangilash_oyna);

        final String manzil = Splash.getBaseUrl() + q_r_l_c.app_url + q_r_l_c.app_nomi;
        txt_manzil = findViewById(R.id.txt_manzil);
        txt_manzil.setText(manzil);

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(v -> finish());
        btn_yuklash = findViewById(R.id.btn_yuklash);
        btn_yuklash.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(manzil)));
            } catch (Exception e) {
                // No app on the device can open the address.
                Splash.XATOLIK_YOZISH(e, Yangilash_oyna.this);
            }
        });
    }
}
