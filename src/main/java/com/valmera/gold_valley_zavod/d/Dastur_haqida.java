/*
 * Shows the about screen with a version line built from q_r_l_c.version, and closes when the back
 * icon is tapped; unlike the section menus, it has no swipe-to-close handling.
 */
package com.valmera.gold_valley_zavod.d;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.q_r_l_c;

/**
 * About screen: the app name (from the layout) and its version.
 */
public class Dastur_haqida extends AppCompatActivity {
    ImageView btn_ortga;
    TextView txt_versiya;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dastur_haqida);

        txt_versiya = findViewById(R.id.txt_versiya);
        // Uses the same "Versiya: %s" text as the section menus, so both screens show the same
        // version string.
        txt_versiya.setText(String.format("Versiya: %s", q_r_l_c.version));
        btn_ortga = findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(v -> finish());
    }
}
