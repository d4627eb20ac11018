/*
 * Menu screen for the rezba section: it lists six operations as cards plus a history icon, and
 * each one starts its own activity. Touches are first offered to a SwipeBackController, and only
 * unconsumed events reach the views. The back arrow and the lock icon both finish the activity. On
 * every resume, the screen reloads the saved worker name from the Splash.Shared_sozlama
 * preferences and starts Splash.Check_update.
 */
package com.valmera.gold_valley_zavod.rezba;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.rezba.bunker_almashtirish.Rezba_bunker_almashtirish;
import com.valmera.gold_valley_zavod.rezba.bunker_qoshish.Rezba_bunker_qoshish;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_qoyish_oyna;
import com.valmera.gold_valley_zavod.rezba.mahsulot.Rezba_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.rezba.stanok_boshatish.Rezba_stanok_boshatish;
import com.valmera.gold_valley_zavod.rezba.yog_quyish.Rezba_yog_quyish;

public class Rezba_bolimi extends AppCompatActivity {

    /**
     * Six operation cards, each bound in onCreate to a listener that opens a different rezba
     * sub-screen.
     */
    CardView btn_bunker_almashtirish, btn_bunker_qoyish, btn_mahsulot, btn_stanok_boshatish, btn_yog_quyish, btn_bunker_qoshish;
    TextView txt_fio, txt_versiya;
    ImageView btn_ortga, btn_tarix, btn_lock;

    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // If the swipe controller handles the gesture, this returns true at once, and
        // super.dispatchTouchEvent, which would pass the touch to the cards, is skipped.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolim_rezba2);

        // These lookups must follow setContentView; before it, findViewById returns null and the
        // later setOnClickListener calls would throw.
        btn_lock = (ImageView) findViewById(R.id.btn_lock);
        btn_bunker_qoyish = (CardView) findViewById(R.id.btn_bunker_qoyish);
        txt_versiya = (TextView) findViewById(R.id.txt_versiya);
        // q_r_l_c.version fills the %s, so the label reads "Versiya: " followed by that
        // value.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        btn_mahsulot = (CardView) findViewById(R.id.btn_mahsulot);
        btn_stanok_boshatish = (CardView) findViewById(R.id.btn_stanok_boshatish);
        txt_fio = (TextView) findViewById(R.id.txt_fio);
        btn_bunker_qoshish = (CardView) findViewById(R.id.btn_bunker_qoshish);
        btn_bunker_almashtirish = (CardView) findViewById(R.id.btn_bunker_almashtirish);
        btn_yog_quyish = (CardView) findViewById(R.id.btn_yog_quyish);
        btn_tarix = (ImageView) findViewById(R.id.btn_tarix);

        // Built here, before any touch arrives, because dispatchTouchEvent calls it without a null
        // check.
        swipeBackController = new SwipeBackController(this);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the screen that started this one.
                finish();
            }
        });

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock icon has the same effect as the back arrow.
                finish();
            }
        });

        btn_stanok_boshatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP: if Rezba_stanok_boshatish is already in the task, the
                // activities above it are cleared and that instance is reused, so repeated taps do
                // not pile up copies.
                Intent intent = new Intent(Rezba_bolimi.this, Rezba_stanok_boshatish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mahsulot card opens the product output screen with the same no-duplicate
                // flags.
                Intent intent = new Intent(Rezba_bolimi.this, Rezba_mahsulot_chiqarish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tarix_oyna is also reached from other section menus, and these flags bring an
                // existing instance forward instead of stacking a new one.
                Intent intent = new Intent(Rezba_bolimi.this, Tarix_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_bunker_qoyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bunker placing screen.
                Intent intent = new Intent(Rezba_bolimi.this, Rezba_bunker_qoyish_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_bunker_almashtirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bunker swap screen.
                Intent intent = new Intent(Rezba_bolimi.this, Rezba_bunker_almashtirish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_bunker_qoshish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bunker adding screen.
                Intent intent = new Intent(Rezba_bolimi.this, Rezba_bunker_qoshish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_yog_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the yog_quyish screen for this section.
                Intent intent = new Intent(Rezba_bolimi.this, Rezba_yog_quyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading preferences in onResume keeps the name label current after returning from any
        // sub-screen; the "" default shows an empty label when no name was saved.
        SharedPreferences sharedPreferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String fio = sharedPreferences.getString("fio", "");
        txt_fio.setText(fio);
        // Versiyani tekshirish
        new Splash.Check_update(Rezba_bolimi.this).execute();
    }
}
