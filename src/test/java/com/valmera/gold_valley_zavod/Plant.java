package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import plant.PlantServer;
import plant.Tables;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the plant server stand-in with a test's data, and the screens' dialogs. */
public final class Plant {

    private static PlantServer server;

    private Plant() {
    }

    /** Serves the data from now on; the app's AsyncTasks run in line, their results on the next settle(). */
    public static PlantServer serve(String data) throws IOException {
        if (server == null) server = new PlantServer(Tables.parse(data), null);
        else server.reset(Tables.parse(data));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return server;
    }

    /** Runs what the main looper holds, delayed posts included. */
    public static void settle() {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shadowOf(getMainLooper()).idle();
    }

    /** The last document the stand-in received. */
    public static PlantServer.Document document() {
        List<PlantServer.Document> d = server.documents();
        assertFalse("no document reached the server", d.isEmpty());
        return d.get(d.size() - 1);
    }

    /** What the login leaves: the operator's id and name in the preferences, and the local tables. */
    public static void login(String id, String fio) {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("fio", fio).commit();
        Splash.createTables(c);
    }

    /** An operator in the local table, as Parol_oyna's download writes one. */
    public static void operator(String userId, String fio, String parol, String liniyaId) {
        Context c = RuntimeEnvironment.getApplication();
        Splash.Mal_ulanish(c);
        Splash.databaseHelper.m_q_sh_4_t_k(userId, fio, parol, liniyaId,
                "INSERT INTO " + Splash.tb_operator + " (Id, user_id, fio, parol, liniya_id) VALUES (NULL, ?, ?, ?, ?)", c);
        Splash.Mal_uzish();
    }

    /** The local history rows: bolim, jarayon, malumot, vaqti. */
    public static List<String[]> history() {
        Splash.Mal_ulanish(RuntimeEnvironment.getApplication());
        List<String[]> rows = new ArrayList<>();
        Cursor c = Splash.databaseHelper.getData("SELECT bolim, jarayon, malumot, vaqti FROM " + Splash.tb_tarixi + " ORDER BY Id");
        while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        c.close();
        Splash.Mal_uzish();
        return rows;
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        v.performClick();
        settle();
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        settle();
    }

    private static final int[] DIGITS = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
            R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};

    /** Types the number on the open keypad dialog and presses its OK. */
    public static void keypad(String number) {
        Dialog d = dialog();
        for (char ch : number.toCharArray()) {
            d.findViewById(ch == '.' || ch == '/' ? R.id.btn_nuqta : DIGITS[ch - '0']).performClick();
        }
        click(d, R.id.btn_ok);
    }

    /** Picks the row of the open list or grid dialog whose text holds the words. */
    public static void pick(String words) {
        Dialog d = dialog();
        View list = d.findViewById(R.id.listView);
        AbsListView l = (AbsListView) (list != null ? list : d.findViewById(R.id.gridView));
        shadowOf(l).populateItems();
        Adapter a = l.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, l);
            if (text(row).contains(words)) {
                l.performItemClick(row, i, a.getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row with " + words);
    }

    /** All the texts a view shows. */
    public static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) b.append(text(g.getChildAt(i))).append(' ');
        }
        return b.toString();
    }
}
