/*
 * Menu screen for the qadoqlash section: it shows the app version and the saved worker name and
 * opens a sub-screen for each card. Touches go through a SwipeBackController before normal
 * dispatch. The back arrow and the lock icon both close the screen. Each card and the history icon
 * start their activity with CLEAR_TOP and SINGLE_TOP. Each time the screen resumes, it reloads the
 * name from shared preferences and starts Splash.Check_update.
 */
package com.valmera.gold_valley_zavod.qadoqlash;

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
import com.valmera.gold_valley_zavod.qadoqlash.bunker_boshatish.Qadoqlash_bunker_boshatish;
import com.valmera.gold_valley_zavod.qadoqlash.mahsulot.Qadoqlash_mahsulot;
import com.valmera.gold_valley_zavod.qadoqlash.yog_quyish.Qadoqlash_yog_quyish;

public class Qadoqlash_bolimi extends AppCompatActivity {

    /**
     * Each card opens one sub-screen: bunker, mahsulot or yog_quyish.
     */
    CardView btn_bunker_qoyish, btn_mahsulot, btn_yog_quyish;
    TextView txt_fio, txt_versiya;
    ImageView btn_lock, btn_ortga, btn_tarix;

    private SwipeBackController swipeBackController;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // When the swipe controller consumes the event, it returns true here and cards and icons
        // never receive that touch.
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolim_qadoqlash2);

        txt_versiya = findViewById(R.id.txt_versiya);
        // q_r_l_c.version fills the %s, giving "Versiya: " followed by that value.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));

        btn_lock = (ImageView) findViewById(R.id.btn_lock);
        btn_bunker_qoyish = (CardView) findViewById(R.id.btn_bunker_qoyish);
        btn_mahsulot = (CardView) findViewById(R.id.btn_mahsulot);
        txt_fio = (TextView) findViewById(R.id.txt_fio);
        btn_yog_quyish = (CardView) findViewById(R.id.btn_yog_quyish);
        btn_tarix = (ImageView) findViewById(R.id.btn_tarix);

        // Created in onCreate, before any touch can reach dispatchTouchEvent, which calls it
        // without a null check.
        swipeBackController = new SwipeBackController(this);
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this activity returns to whichever screen started it in the task.
                finish();
            }
        });

        btn_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock icon does the same as the back arrow: it only finishes this screen.
                finish();
            }
        });

        btn_mahsulot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes activities above an existing Qadoqlash_mahsulot in the task,
                // and SINGLE_TOP reuses that instance instead of creating another, so repeated
                // taps do not stack copies.
                Intent intent = new Intent(Qadoqlash_bolimi.this, Qadoqlash_mahsulot.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_tarix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history screen Tarix_oyna is opened with the same flags, so an open instance
                // is brought forward rather than duplicated.
                Intent intent = new Intent(Qadoqlash_bolimi.this, Tarix_oyna.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_yog_quyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the yog_quyish screen of this section with the same no-duplicate flags.
                Intent intent = new Intent(Qadoqlash_bolimi.this, Qadoqlash_yog_quyish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_bunker_qoyish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bunker card opens Qadoqlash_bunker_boshatish.
                Intent intent = new Intent(Qadoqlash_bolimi.this, Qadoqlash_bunker_boshatish.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is read here rather than in onCreate, so a value saved while another screen was
        // open shows on return; a missing "fio" key gives "", which leaves the label blank.
        SharedPreferences sharedPreferences = getSharedPreferences(Splash.Shared_sozlama, MODE_PRIVATE);
        String fio = sharedPreferences.getString("fio", "");
        txt_fio.setText(fio);
        // Versiyani tekshirish
        new Splash.Check_update(Qadoqlash_bolimi.this).execute();
    }
}
