/*
 * Shows the press section menu: a grid of cards where each card opens another screen, plus a back
 * arrow and a history icon. Every touch first goes through the swipe-back controller and only
 * reaches the views if the controller does not consume it. onCreate must set the layout, then bind
 * views in icons(), and only then attach listeners, because the listeners are set on fields that
 * are null until icons() runs. Each time the screen comes back to the foreground, it refreshes the
 * user's name from shared preferences and starts an update check.
 */
package com.valmera.gold_valley_zavod.press;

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
import com.valmera.gold_valley_zavod.press.bunker_almashtr.Press_bunker_almashtirish;
import com.valmera.gold_valley_zavod.press.bunker_vazni.Bunker_vazni_ozgartirish;
import com.valmera.gold_valley_zavod.press.mahsulot.Press_mahsulot_oyna;
import com.valmera.gold_valley_zavod.press.sim_qaytarish.Press_sim_qaytarish;
import com.valmera.gold_valley_zavod.press.sim_qoshish.Press_sim_qoshish;
import com.valmera.gold_valley_zavod.press.sim_qoyish.Press_sim_qoyish;
import com.valmera.gold_valley_zavod.press.sim_sarfi.Press_sim_sarfi;
import com.valmera.gold_valley_zavod.press.stanok_boshatish.Press_stanok_boshatish_oyna;
import com.valmera.gold_valley_zavod.press.yog_quyish.Press_yog_quyish;

public class Press_bolimi extends AppCompatActivity {
    /**
     * Bound by icons() from the layout; they stay null until then, so any use before icons() runs
     * throws a NullPointerException.
     */
    CardView btn_sim_qoyish, btn_stanok_boshatish, btn_mahsulot, btn_bunker_almashtirish, btn_sim_qoshish,
    btn_sim_qaytarish, btn_yog_quyish, btn_bunker_vazni, btn_sim_sarfi;
    ImageView btn_tarix, btn_ortga;
    TextView txt_fio, txt_versiya;
    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the controller reports the event as handled, returning true stops it here, so a
        // gesture it claims never reaches a card as a click.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup in icons() and
        // below returns null.
        setContentView(R.layout.activity_bolim_press2);

        txt_versiya = findViewById(R.id.txt_versiya);
        // The version string is inserted into the "Versiya: %s" pattern, so a version of 2.1 is
        // shown as "Versiya: 2.1".
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        // This must be created in onCreate, because dispatchTouchEvent dereferences it for every
        // touch.
        swipeBackController = new SwipeBackController(this);

        // Must come before the listener setup below, which dereferences the fields that icons()
        // fills.
        icons();
        // Finishing pops this screen and returns the user to whatever activity sits under it in
        // the task.
        btn_ortga.setOnClickListener(it -> finish());

        btn_bunker_almashtirish.setOnClickListener(v -> {
            // With CLEAR_TOP plus SINGLE_TOP, an instance of the target that is already in the
            // task is brought to the top and receives the intent through onNewIntent instead of a
            // new copy being created, so repeated taps do not stack duplicates; every card below
            // uses the same flags.
            Intent intent = new Intent(Press_bolimi.this, Press_bunker_almashtirish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_mahsulot.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Press_mahsulot_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_sim_sarfi.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Press_sim_sarfi.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_bunker_vazni.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Bunker_vazni_ozgartirish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_tarix.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Tarix_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_sim_qoyish.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Press_sim_qoyish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_stanok_boshatish.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Press_stanok_boshatish_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_sim_qaytarish.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Press_sim_qaytarish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_sim_qoshish.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Press_sim_qoshish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        btn_yog_quyish.setOnClickListener(v -> {
            Intent intent = new Intent(Press_bolimi.this, Press_yog_quyish.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
    }

    /**
     * Binds every clickable card and icon, and also txt_fio, which onResume writes to; a view id
     * missing from the layout leaves its field null.
     */
    private void icons(){
        btn_sim_qoyish = findViewById(R.id.btn_sim_qoyish);
        btn_stanok_boshatish = findViewById(R.id.btn_stanok_boshatish);
        btn_mahsulot = findViewById(R.id.btn_mahsulot);
        btn_bunker_almashtirish = findViewById(R.id.btn_bunker_almashtirish);
        txt_fio = findViewById(R.id.txt_fio);
        btn_sim_qoshish = findViewById(R.id.btn_sim_qoshish);
        btn_sim_qaytarish = findViewById(R.id.btn_sim_qaytarish);
        btn_tarix = findViewById(R.id.btn_tarix);
        btn_yog_quyish = findViewById(R.id.btn_yog_quyish);
        btn_bunker_vazni = findViewById(R.id.btn_bunker_vazni);
        btn_sim_sarfi = findViewById(R.id.btn_sim_sarfi);
        btn_ortga = findViewById(R.id.btn_ortga);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so a name saved while another screen
        // was open appears when the user comes back.
        SharedPreferences preferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        // A missing "fio" key yields an empty string, which leaves the name label blank.
        String fio = preferences.getString("fio", "");
        txt_fio.setText(fio);

        // Started on every resume, so returning from any child screen triggers another update
        // check.
        new Splash.Check_update(this).execute();
    }
}
