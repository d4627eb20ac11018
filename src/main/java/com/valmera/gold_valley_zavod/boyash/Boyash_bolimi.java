/*
 * Runs the paint section's menu screen. It shows the signed-in operator's name and the app
 * version, and each card opens one of four sub-screens. A SwipeBackController sees every touch
 * before the views do, so a swipe gesture can close the screen. onCreate wires the views and
 * listeners once. onResume reloads the name from shared preferences and starts the update check
 * each time the screen returns to the front.
 */
package com.valmera.gold_valley_zavod.boyash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;
import com.valmera.gold_valley_zavod.boyash.bunker_boshatish.Boyash_bunker_boshatish;
import com.valmera.gold_valley_zavod.boyash.kraska_quyish.Boyash_kraska_quyish;
import com.valmera.gold_valley_zavod.boyash.mahsulot.Boyash_mahsulot;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.q_r_l_c;

public class Boyash_bolimi extends AppCompatActivity {

    /**
     * These view fields are null until onCreate assigns them from the inflated layout, so only use
     * them after setContentView has run.
     */
    ImageView btn_lock, btn_ortga, btn_tarixi;
    CardView btn_bunker_qoyish, btn_mahsulot, btn_kraska_quyish;
    TextView txt_fio;
    TextView txt_versiya;

    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event) == true) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        setContentView(R.layout.activity_bolim_boyash2);

        btn_lock = (ImageView) findViewById(R.id.btn_lock);
        btn_tarixi = (ImageView) findViewById(R.id.btn_tarix);
        btn_bunker_qoyish = (CardView) findViewById(R.id.btn_bunker_qoyish);
        btn_mahsulot = (CardView) findViewById(R.id.btn_mahsulot);
        txt_fio = (TextView) findViewById(R.id.txt_fio);
        btn_kraska_quyish = (CardView) findViewById(R.id.btn_kraska_quyish);

        txt_versiya = (TextView) findViewById(R.id.txt_versiya);
        // Builds the label from the shared version field, e.g. "Versiya: 7.2" with the value as
        // declared.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));


        // Must be assigned before any touch arrives, since dispatchTouchEvent calls it directly.
        swipeBackController = new SwipeBackController(this);

        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);

        // Both the back arrow and the lock icon only finish this activity, returning to whatever
        // screen lies below it on the stack.
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boyash_bolimi.this.finish();
            }
        });

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boyash_bolimi.this.finish();
            }
        });
        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Boyash_bolimi.this, Boyash_mahsulot.class);
                // With CLEAR_TOP plus SINGLE_TOP, an instance of the target already on the back
                // stack has the activities above it removed and gets the intent through
                // onNewIntent instead of a second copy being created; the other three cards open
                // their screens with the same flags.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btn_kraska_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Boyash_bolimi.this, Boyash_kraska_quyish.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btn_tarixi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Boyash_bolimi.this, Tarix_oyna.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btn_bunker_qoyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Boyash_bolimi.this, Boyash_bunker_boshatish.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sh_sozlama = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String fio = sh_sozlama.getString("fio", "");
        txt_fio.setText(fio);

        // A new Check_update instance is built and executed on every resume, so the check repeats
        // each time the screen comes back.
        new Splash.Check_update(this).execute();
    }
}
