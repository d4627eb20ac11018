package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plant.PlantServer;
import plant.Tables;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the job tests share: the plant server stand-in with a test's data, the screens, their dialogs and Snackbars. */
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
        Splash.databaseHelper.operator_qoshish(userId, fio, parol, liniyaId,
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

    /** Builds the section menu, clicks its card and builds the screen it starts, which must be the expected one. */
    public static <T extends Activity> T open(Class<? extends Activity> menu, int card, Class<T> screen) {
        Activity m = Robolectric.buildActivity(menu).setup().get();
        click(m, card);
        return opened(m, screen);
    }

    /** The screen the activity started last, checked to be of the class, and built. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Presses save, then the confirmation dialog's save. */
    public static void confirmSave(Activity a) {
        click(a, R.id.btn_saqlash);
        click(dialog(), R.id.btn_saqlash);
    }

    /** Picks operator Вали and the shift, then saves and confirms. */
    public static void save(Activity a, int smena) {
        click(a, R.id.btn_operator);
        pick("Вали");
        click(a, smena);
        confirmSave(a);
    }

    /** The stand-in got Али's document of the section and job with these fields, the history ends with its row and the screen closed. */
    public static PlantServer.Document saved(Activity a, String bolim, String code, String jarayon, String... fields) {
        PlantServer.Document d = document();
        assertEquals(code, d.code);
        assertEquals(Arrays.asList(fields), d.fields);
        assertEquals("Али", d.fio);
        assertEquals(bolim, d.bolim);
        assertEquals(jarayon, d.jarayon);
        List<String[]> h = history();
        assertEquals(Arrays.asList(bolim, jarayon, d.malumot, d.time), Arrays.asList(h.get(h.size() - 1)));
        assertTrue(a.isFinishing());
        return d;
    }

    /** Opens the bunker keypad from the button, lists all the bunkers (txt_barcha_bunker) and picks the named one. */
    public static void bunker(Activity a, int button, String name) {
        click(a, button);
        click(dialog(), R.id.txt_barcha_bunker);
        pick(name);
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

    /** The digit buttons 0 to 9, the keypad dialog's and the PIN screen's alike. */
    static final int[] DIGITS = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
            R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};

    /** Types the number on the open keypad dialog and presses its OK. */
    public static void keypad(String number) {
        Dialog d = dialog();
        type(d, number);
        click(d, R.id.btn_ok);
    }

    private static void type(Dialog d, String number) {
        for (char ch : number.toCharArray()) {
            d.findViewById(ch == '.' || ch == '/' ? R.id.btn_nuqta : DIGITS[ch - '0']).performClick();
        }
    }

    /** Enters the number on the open keypad in place of what it shows (its delete key down to "0" or empty), then its OK as says() clicks. */
    public static String padSays(String number) {
        Dialog d = dialog();
        while (!text(d.findViewById(R.id.edt_miqdori)).matches("0?")) d.findViewById(R.id.btn_delete).performClick();
        type(d, number);
        return says(d.findViewById(R.id.btn_ok));
    }

    /** Clicks the field and enters the number on its keypad as padSays(): the Snackbar if it refuses it (the keypad then closed), else null. */
    public static String keypadSays(Activity a, int field, String number) {
        click(a, field);
        Dialog d = dialog();
        String refused = padSays(number);
        if (d.isShowing()) click(d, R.id.btn_ortga);
        return refused;
    }

    private static AbsListView list() {
        Dialog d = dialog();
        View list = d.findViewById(R.id.listView);
        return (AbsListView) (list != null ? list : d.findViewById(R.id.gridView));
    }

    /** How many rows the open list or grid dialog has. */
    public static int rows() {
        return list().getAdapter().getCount();
    }

    /** Picks the row of the open list or grid dialog whose text holds the words. */
    public static void pick(String words) {
        AbsListView l = list();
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

    /**
     * Clicks the view, earlier Snackbars gone first (a settle()), then runs only what is due now (a settle() would
     * outlast a short Snackbar): the text of the newest Snackbar in the view's window, else null.
     */
    public static String says(View v) {
        settle();
        v.performClick();
        shadowOf(getMainLooper()).idle();
        return snackbar(v.getRootView(), null);
    }

    /** says() of the screen's view. */
    public static String says(Activity a, int id) {
        return says(a.findViewById(id));
    }

    /** says() of the screen's save button. */
    public static String saveSays(Activity a) {
        return says(a, R.id.btn_saqlash);
    }

    /** The text of the newest Snackbar in the screen's window once what is due now has run (idle only, as says()), else null. */
    public static String snackbar(Activity a) {
        shadowOf(getMainLooper()).idle();
        return snackbar(a.getWindow().getDecorView(), null);
    }

    private static String snackbar(View v, String last) {
        if (v.getId() == android.support.design.R.id.snackbar_text) last = ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) last = snackbar(((ViewGroup) v).getChildAt(i), last);
        return last;
    }

    /** All the texts the screen's view shows. */
    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** All the texts a view shows. */
    public static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) b.append(text(g.getChildAt(i))).append(' ');
        }
        return b.toString();
    }
}
