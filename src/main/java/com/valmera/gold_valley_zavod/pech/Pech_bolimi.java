/*
 * Shows the furnace section menu, whose tiles open Pech_mahsulot_chiqarish, Pech_bunker_boshatish,
 * Pech_yog_quyish, Pech_yog_siqish and the Tarix_oyna screen, while the back and lock images both
 * finish the activity. onCreate sets the layout and version text, creates the SwipeBackController,
 * looks up the views and attaches the handlers. onResume re-reads the operator name from the
 * Splash.Shared_sozlama preferences and starts a Splash.Check_update task whenever the screen
 * returns. All touches are routed through the swipe controller first and only reach the views when
 * it declines them.
 */
package com.valmera.gold_valley_zavod.pech;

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
import com.valmera.gold_valley_zavod.pech.bunker_boshatish.Pech_bunker_boshatish;
import com.valmera.gold_valley_zavod.pech.mahsulot.Pech_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.pech.yog_quyish.Pech_yog_quyish;
import com.valmera.gold_valley_zavod.q_r_l_c;

public class Pech_bolimi extends AppCompatActivity {
    /**
     * Unlike the other section menus, this one has a btn_yog_siqish tile and no chemical tile.
     */
    CardView btn_bunker_qoyish, btn_yog_siqish, btn_mahsulot, btn_yog_quyish;
    ImageView btn_tarix, btn_ortga, btn_lock;
    TextView txt_fio, txt_versiya;
    /**
     * Receives each touch before the view hierarchy for as long as the activity lives.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the controller consumes the event this method returns true and the tiles never see
        // it.
        if (swipeBackController.processEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All ids used below must be present in this layout, or the call made on the null view
        // throws.
        setContentView(R.layout.activity_bolim_pech2);

        txt_versiya = findViewById(R.id.txt_versiya);
        // A version of "2.5" gives "Versiya: 2.5"; if the field is null the label ends in "null".
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        // Must be assigned in onCreate, since dispatchTouchEvent uses it with no null check.
        swipeBackController = new SwipeBackController(this);


        btn_lock = findViewById(R.id.btn_lock);
        btn_bunker_qoyish = findViewById(R.id.btn_bunker_qoyish);
        btn_yog_siqish = findViewById(R.id.btn_yog_siqish);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        txt_fio = findViewById(R.id.txt_fio);
        btn_tarix = (ImageView) findViewById(R.id.btn_tarix);
        btn_yog_quyish = findViewById(R.id.btn_yog_quyish);

        /*---------   Ortga   ------------*/
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The lock image only finishes this activity, just like the back image.
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With CLEAR_TOP and SINGLE_TOP, an existing Pech_mahsulot_chiqarish in the task
                // is brought forward with onNewIntent and everything above it is finished, so
                // double taps do not create two copies.
                Intent intent = new Intent(Pech_bolimi.this, Pech_mahsulot_chiqarish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_bunker_qoyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pech_bolimi.this, Pech_bunker_boshatish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Opens the Tarix_oyna screen shared with the other section menus.
        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pech_bolimi.this, Tarix_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_yog_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pech_bolimi.this, Pech_yog_quyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_yog_siqish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches with the same reuse flags as the other tiles.
                Intent intent = new Intent(Pech_bolimi.this, Pech_yog_siqish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume so a name changed elsewhere is shown on return; an absent "fio" key
        // gives an empty label.
        SharedPreferences preferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String ism = preferences.getString("fio", "");
        txt_fio.setText(ism);

        // Started anew on every resume, with this activity as its context.
        new Splash.Check_update(this).execute();
    }
}
