package com.valmera.gold_valley_zavod.shayba;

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
import com.valmera.gold_valley_zavod.shayba.bunker_boshatish.Shayba_bunker_boshatish;
import com.valmera.gold_valley_zavod.shayba.mahsulot.Shayba_mahsulot;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_boshatish;
import com.valmera.gold_valley_zavod.shayba.yog_quyish.Shayba_yog_quyish;

/**
 * Menu screen for the shayba section. Each card opens one sub-screen, the history icon opens the
 * shared Tarix_oyna screen, and the back and lock icons only close this screen.
 */
public class Shayba_bolimi extends AppCompatActivity {
    CardView btn_bunker_qoyish, btn_mahsulot, btn_stanok_boshatish, btn_yog_quyish;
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
        setContentView(R.layout.activity_bolim_shayba2);

        txt_versiya = findViewById(R.id.txt_versiya);
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        txt_fio = findViewById(R.id.txt_fio);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_lock = findViewById(R.id.btn_lock);
        btn_tarix = findViewById(R.id.btn_tarix);
        btn_bunker_qoyish = findViewById(R.id.btn_bunker_qoyish);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        btn_stanok_boshatish = findViewById(R.id.btn_stanok_boshatish);
        btn_yog_quyish = findViewById(R.id.btn_yog_quyish);
        // Must be created here, because onTouchEvent calls it without a null check.
        swipeBackController = new SwipeBackController(this);

        btn_ortga.setOnClickListener(v -> finish());
        btn_lock.setOnClickListener(v -> finish());
        btn_tarix.setOnClickListener(v -> ochish(Tarix_oyna.class));
        btn_bunker_qoyish.setOnClickListener(v -> ochish(Shayba_bunker_boshatish.class));
        btn_mahsulot.setOnClickListener(v -> ochish(Shayba_mahsulot.class));
        btn_stanok_boshatish.setOnClickListener(v -> ochish(Shayba_stanok_boshatish.class));
        btn_yog_quyish.setOnClickListener(v -> ochish(Shayba_yog_quyish.class));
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
