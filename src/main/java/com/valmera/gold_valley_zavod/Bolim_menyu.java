package com.valmera.gold_valley_zavod;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.d.Tarix_oyna;

/**
 * A section's menu screen, as the other section menus are built: each card opens one sub-screen,
 * the history icon opens the shared Tarix_oyna screen, the back and lock icons only close this
 * screen, and a swipe to the right closes it too.
 */
public abstract class Bolim_menyu extends AppCompatActivity {
    private final int layout;
    private final int[] kartalar;
    private final Class<?>[] oynalar;
    private TextView txt_fio;
    private SwipeBackController swipeBackController;

    /** The menu's layout, its cards' ids and, in the same order, the screens they open. */
    protected Bolim_menyu(int layout, int[] kartalar, Class<?>... oynalar) {
        this.layout = layout;
        this.kartalar = kartalar;
        this.oynalar = oynalar;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackController.processEvent(event)) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);

        TextView txt_versiya = findViewById(R.id.txt_versiya);
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        txt_fio = findViewById(R.id.txt_fio);
        // Must be created here, because dispatchTouchEvent calls it without a null check.
        swipeBackController = new SwipeBackController(this);

        findViewById(R.id.btn_ortga).setOnClickListener(v -> finish());
        findViewById(R.id.btn_lock).setOnClickListener(v -> finish());
        findViewById(R.id.btn_tarix).setOnClickListener(v -> ochish(Tarix_oyna.class));
        for (int i = 0; i < kartalar.length; i++) {
            Class<?> oyna = oynalar[i];
            findViewById(kartalar[i]).setOnClickListener(v -> ochish(oyna));
        }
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
