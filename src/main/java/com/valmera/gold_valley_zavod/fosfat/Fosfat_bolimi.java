/*
 * Shows the phosphate section menu, which opens four activities (Fosfat_mahsulot,
 * Fosfat_ximikat_quyish, Fosfat_yog_quyish, Fosfat_bunker_boshatish) and the Tarix_oyna screen,
 * and can close itself from two image buttons. onCreate binds the views, fills the version label
 * from q_r_l_c.version and sets every click handler. onResume then reloads the name label from
 * shared preferences and starts a Splash.Check_update task each time the screen returns to the
 * foreground. Every touch goes to the SwipeBackController first, which may consume it before any
 * view sees it.
 */
package com.valmera.gold_valley_zavod.fosfat;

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
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.fosfat.bunker_boshatish.Fosfat_bunker_boshatish;
import com.valmera.gold_valley_zavod.fosfat.mahsulot.Fosfat_mahsulot;
import com.valmera.gold_valley_zavod.fosfat.ximikat_quyish.Fosfat_ximikat_quyish;
import com.valmera.gold_valley_zavod.fosfat.yog_quyish.Fosfat_yog_quyish;
import com.valmera.gold_valley_zavod.q_r_l_c;

public class Fosfat_bolimi extends AppCompatActivity {
    /**
     * Each tile starts a different activity when tapped; none keeps state of its own.
     */
    CardView btn_bunker_qoyish, btn_mahsulot, btn_yog_quyish, btn_ximikat_quyish;
    ImageView btn_ortga, btn_tarix, btn_lock;
    TextView txt_fio, txt_versiya;
    /**
     * Sees every touch event before the view hierarchy does, through dispatchTouchEvent.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A true result from the controller ends dispatch here, so views under the finger receive
        // nothing for that event.
        if (swipeBackController.processEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout: findViewById gives null for a
        // missing id, and the setText or setOnClickListener call that follows would then throw.
        setContentView(R.layout.activity_bolim_fosfat2);

        txt_versiya = findViewById(R.id.txt_versiya);
        // With q_r_l_c.version equal to "1.2" the label reads "Versiya: 1.2"; a null field would
        // print "Versiya: null".
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        btn_tarix = findViewById(R.id.btn_tarix);
        btn_lock = findViewById(R.id.btn_lock);
        btn_bunker_qoyish = findViewById(R.id.btn_bunker_qoyish);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        txt_fio = findViewById(R.id.txt_fio);
        btn_yog_quyish = findViewById(R.id.btn_yog_quyish);
        btn_ximikat_quyish = findViewById(R.id.btn_ximikat_quyish);
        // Must be created in onCreate, because dispatchTouchEvent calls it without a null check.
        swipeBackController = new SwipeBackController(this);

        /*---------   Ortga   ------------*/
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The lock button behaves exactly like the back button here: it only finishes this
        // activity.
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP with SINGLE_TOP means that if Fosfat_mahsulot is already in the task,
                // the activities above it are finished and that instance receives onNewIntent
                // instead of a new one being created, so repeated taps do not pile up copies.
                Intent intent = new Intent(Fosfat_bolimi.this, Fosfat_mahsulot.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flag pair as the other launches; Tarix_oyna is also opened from the
                // galvanika and pech menus.
                Intent intent = new Intent(Fosfat_bolimi.this, Tarix_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_ximikat_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fosfat_bolimi.this, Fosfat_ximikat_quyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_yog_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fosfat_bolimi.this, Fosfat_yog_quyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_bunker_qoyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Fosfat_bolimi.this, Fosfat_bunker_boshatish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, not once in onCreate, so a name saved while another screen was on
        // top appears on return; a missing "fio" key yields "" and a blank label.
        SharedPreferences preferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String ism = preferences.getString("fio", "");
        txt_fio.setText(ism);

        // Runs on every resume, including each return from a screen launched from this menu, with
        // this activity passed as its context.
        new Splash.Check_update(this).execute();
    }
}
