/*
 * Shows the galvanika section menu, which opens Galvanika_mahsulot_chiqarish,
 * Galvanika_ximikat_quyish, Galvanika_yog_quyish, Galvanika_bunker_boshatish and Tarix_oyna, and
 * closes itself from either the back or the lock image. onCreate inflates the layout, writes the
 * version label, creates the swipe controller and attaches each click handler. onResume refreshes
 * the operator name from the Splash.Shared_sozlama preferences and starts a Splash.Check_update
 * task every time the screen comes to the front. Touches are offered to the SwipeBackController
 * before normal dispatch, so a gesture it claims never reaches the tiles.
 */
package com.valmera.gold_valley_zavod.galvanika;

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
import com.valmera.gold_valley_zavod.galvanika.bunker_boshatish.Galvanika_bunker_boshatish;
import com.valmera.gold_valley_zavod.galvanika.mahsulot.Galvanika_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.galvanika.ximikat_quyish.Galvanika_ximikat_quyish;
import com.valmera.gold_valley_zavod.galvanika.yog_quyish.Galvanika_yog_quyish;
import com.valmera.gold_valley_zavod.q_r_l_c;

public class Galvanika_bolimi extends AppCompatActivity {

    /**
     * Four tiles, each bound to one launch handler below.
     */
    CardView btn_bunker_qoyish, btn_mahsulot, btn_yog_quyish, btn_ximikat_quyish;
    ImageView btn_tarix, btn_ortga, btn_lock;
    TextView txt_fio, txt_versiya;
    /**
     * Created in onCreate and used for the whole life of the activity.
     */
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true tells the framework the event was consumed, so the views below get
        // nothing for it.
        if (swipeBackController.processEvent(ev))
            return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ids looked up below must all be in this layout; a missing one leaves its field null
        // and the next call on it throws.
        setContentView(R.layout.activity_bolim_galvanika2);


        txt_versiya = findViewById(R.id.txt_versiya);
        // For a version field of "3.0" the label shows "Versiya: 3.0"; a null value prints as
        // "null".
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        // Created before any listener is set. dispatchTouchEvent dereferences it without a null
        // check, so it must exist before the first touch.
        swipeBackController = new SwipeBackController(this);


        btn_lock = findViewById(R.id.btn_lock);
        btn_bunker_qoyish = findViewById(R.id.btn_bunker_qoyish);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        txt_fio = findViewById(R.id.txt_fio);
        btn_yog_quyish = findViewById(R.id.btn_yog_quyish);
        btn_ximikat_quyish = findViewById(R.id.btn_ximikat_quyish);
        // The cast is redundant with generic findViewById, but the result is the same ImageView.
        btn_tarix = (ImageView) findViewById(R.id.btn_tarix);

        /*---------   Ortga   ------------*/
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Identical to the back button: the lock image just finishes the activity and returns to
        // whatever started it.
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP plus SINGLE_TOP reuses an existing Galvanika_mahsulot_chiqarish
                // instance in the task (delivering onNewIntent) and finishes whatever sits above
                // it, instead of stacking a second copy.
                Intent intent = new Intent(Galvanika_bolimi.this, Galvanika_mahsulot_chiqarish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same Tarix_oyna screen as the other section menus, with the same reuse
                // flags.
                Intent intent = new Intent(Galvanika_bolimi.this, Tarix_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_ximikat_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the other tiles, the flag pair keeps at most one instance of the target
                // reachable through this path.
                Intent intent = new Intent(Galvanika_bolimi.this, Galvanika_ximikat_quyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_yog_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Galvanika_bolimi.this, Galvanika_yog_quyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_bunker_qoyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Galvanika_bolimi.this, Galvanika_bunker_boshatish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded on each resume so the label tracks the latest saved "fio"; when the key is absent
        // the default "" leaves the label empty.
        SharedPreferences preferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String ism = preferences.getString("fio", "");
        txt_fio.setText(ism);

        // A fresh task object is built on every resume with this activity as its context, so it
        // also runs after coming back from any launched screen.
        new Splash.Check_update(this).execute();
    }
}
