/*
 * Menu screen for one section of the app. It shows the app version and the stored user name, and
 * each card button starts its own task activity. Touches pass through swipeBackController before
 * normal dispatch. The back arrow and the lock icon both close the screen. Each time the screen
 * comes back into view, it rereads the name from shared preferences and starts an update check.
 */
package com.valmera.gold_valley_zavod.uch_urish;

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
import com.valmera.gold_valley_zavod.q_r_l_c;
import com.valmera.gold_valley_zavod.uch_urish.bunker_almashtirish.Uch_urish_bunker_almashtirish;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoshish.Uch_urish_bunker_qoshish;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish.Uch_bunker_qoyish_oyna;
import com.valmera.gold_valley_zavod.uch_urish.mahsulot.Uch_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.uch_urish.stanok_boshatish.Uch_stanok_boshatish;
import com.valmera.gold_valley_zavod.uch_urish.yog_quyish.Uch_urish_yog_quyish;

/**
 * These fields are bound to views in onCreate, so they are non-null only after setContentView and
 * the findViewById calls there.
 */
public class Uch_urish_bolim extends AppCompatActivity {
    private SwipeBackController swipeBackController;
    CardView btn_bunker_qoyish, btn_stanok_boshatish, btn_mahsulot, btn_bunker_qoshish, btn_bunker_almashtirish, btn_yog_quyish;
    ImageView btn_lock, btn_tarix;
    TextView txt_fio, txt_versiya;
    ImageView btn_ortga;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the controller reports the event as handled, it is consumed here and no child view
        // sees it. Otherwise normal dispatch goes on.
        if (swipeBackController.processEvent(event)) return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolim_uch_urish2);
        txt_versiya = (TextView) findViewById(R.id.txt_versiya);
        // The value of q_r_l_c.version is placed after the "Versiya: " prefix.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        btn_bunker_qoyish = (CardView) findViewById(R.id.btn_bunker_qoyish);
        btn_stanok_boshatish = (CardView) findViewById(R.id.btn_stanok_boshatish);
        btn_mahsulot = (CardView) findViewById(R.id.btn_mahsulot);
        btn_lock = (ImageView) findViewById(R.id.btn_lock);
        txt_fio = (TextView) findViewById(R.id.txt_fio);
        btn_bunker_qoshish = (CardView) findViewById(R.id.btn_bunker_qoshish);
        btn_bunker_almashtirish = (CardView) findViewById(R.id.btn_bunker_almashtirish);
        btn_yog_quyish = (CardView) findViewById(R.id.btn_yog_quyish);
        btn_tarix = (ImageView) findViewById(R.id.btn_tarix);
        // This must be set before any touch arrives, because dispatchTouchEvent calls it without a
        // null check.
        swipeBackController = new SwipeBackController(this);
        btn_ortga = (ImageView) findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns to whichever screen started it.
                finish();
            }
        });
        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lock icon does the same as the back arrow: it only finishes this screen.
                finish();
            }
        });
        btn_stanok_boshatish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With CLEAR_TOP and SINGLE_TOP, if the target activity is already in the task,
                // the activities above it are closed and the running instance receives the intent
                // through onNewIntent instead of a new copy being created. Every other button
                // launch below uses the same flags.
                Intent intent = new Intent(Uch_urish_bolim.this, Uch_stanok_boshatish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Uch_urish_bolim.this, Uch_mahsulot_chiqarish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Uch_urish_bolim.this, Tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_bunker_qoyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Uch_urish_bolim.this, Uch_bunker_qoyish_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_bunker_almashtirish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Uch_urish_bolim.this, Uch_urish_bunker_almashtirish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_bunker_qoshish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Uch_urish_bolim.this, Uch_urish_bunker_qoshish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        btn_yog_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Uch_urish_bolim.this, Uch_urish_yog_quyish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is read in onResume rather than onCreate, so a name saved while another screen
        // was in front shows when the user comes back. A missing key gives an empty string and
        // leaves the label blank.
        SharedPreferences sharedPreferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String fio = sharedPreferences.getString("fio", "");
        txt_fio.setText(fio);
        // This runs on every resume, so each return to this menu starts a new check, with this
        // activity passed to it.
        new Splash.Check_update(Uch_urish_bolim.this).execute();

    }
}
