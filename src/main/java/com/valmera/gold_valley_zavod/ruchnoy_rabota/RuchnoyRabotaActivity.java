package com.valmera.gold_valley_zavod.ruchnoy_rabota;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.boshatish.RuchnoyStanokBoshatish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.bunker_tokish.RuchnoyBunkerTokish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.mahsulot.RuchnoyMahsulot;

/**
 * Menu screen for the manual work section ("Ручная сборка"). Each card opens one sub-screen, the
 * history icon opens the shared Tarix_oyna screen, and the back and lock icons only close it.
 */
public class RuchnoyRabotaActivity extends AppCompatActivity {
    CardView btn_bunker_qoyish, btn_mahsulot, btn_stanok_boshatish;
    ImageView btn_ortga, btn_tarix, btn_lock;
    TextView txt_fio, txt_versiya;
    private SwipeBackController swipeBackController;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruchnoy_rabota);

        txt_versiya = findViewById(R.id.txt_versiya);
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        txt_fio = findViewById(R.id.txt_fio);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_lock = findViewById(R.id.btn_lock);
        btn_tarix = findViewById(R.id.btn_tarix);
        btn_bunker_qoyish = findViewById(R.id.btn_bunker_qoyish);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        btn_stanok_boshatish = findViewById(R.id.btn_stanok_boshatish);
        // Must be created here, because onTouchEvent calls it without a null check.
        swipeBackController = new SwipeBackController(this);

        btn_ortga.setOnClickListener(v -> finish());
        btn_lock.setOnClickListener(v -> finish());
        btn_tarix.setOnClickListener(v -> ochish(Tarix_oyna.class));
        btn_bunker_qoyish.setOnClickListener(v -> ochish(RuchnoyBunkerTokish.class));
        btn_mahsulot.setOnClickListener(v -> ochish(RuchnoyMahsulot.class));
        btn_stanok_boshatish.setOnClickListener(v -> ochish(RuchnoyStanokBoshatish.class));
    }

    // CLEAR_TOP with SINGLE_TOP, as in the other menus: a screen already in the task is brought
    // forward instead of being opened a second time.
    private void ochish(Class<?> oyna) {
        startActivity(new Intent(this, oyna).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        txt_fio.setText(preferences.getString("fio", ""));
        new Splash.Check_update(this).execute();
    }
}
