package com.valmera.gold_valley_zavod.d;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Splash;
import com.valmera.gold_valley_zavod.SwipeBackController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * History of the documents this device sent (the local "tarix" table), newest first. Every row
 * is shown, whichever section menu opened the screen.
 */
public class Tarix_oyna extends AppCompatActivity {
    ListView listView;
    ImageView btn_ortga;
    private SwipeBackController swipeBackController;

    /**
     * The list fills the screen and takes every touch, so the swipe controller sees the touches
     * here, before the list. A finished swipe is not passed on.
     */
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
        setContentView(R.layout.activity_tarix_oyna);
        swipeBackController = new SwipeBackController(this);

        btn_ortga = findViewById(R.id.btn_ortga);
        btn_ortga.setOnClickListener(v -> finish());
        listView = findViewById(R.id.listView);

        // Line 1: section and job; line 2: the document details and the time the server returned.
        ArrayList<Map<String, String>> qatorlar = new ArrayList<>();
        try {
            Splash.Mal_ulanish(this);
            Cursor cursor = Splash.databaseHelper.getData("SELECT bolim, jarayon, malumot, vaqti FROM "
                    + Splash.tb_tarixi + " ORDER BY Id DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Map<String, String> qator = new HashMap<>();
                    qator.put("sarlavha", cursor.getString(0) + " - " + cursor.getString(1));
                    qator.put("malumot", cursor.getString(2) + "\n" + cursor.getString(3));
                    qatorlar.add(qator);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Splash.XATOLIK_YOZISH(e, this);
        }
        Splash.Mal_uzish();

        listView.setAdapter(new SimpleAdapter(this, qatorlar, android.R.layout.simple_list_item_2,
                new String[]{"sarlavha", "malumot"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
