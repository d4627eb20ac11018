/*
 * Robolectric tests of the login path. Each test serves a data text through Plant, writes blank
 * operator preferences with fresh local tables and grants the permissions. It then starts Splash,
 * settles its delayed posts and builds the Parol_oyna that Splash started. Key presses run only
 * what is due on the main looper, while pull moves the clock itself, so a Snackbar is read before
 * it times out. grantAll and mainMenu are also used by ActivationTest and MainMenuTest, so
 * changing them changes those tests too.
 */
package com.valmera.gold_valley_zavod;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valmera.gold_valley_zavod.a.Asosiy_oyna;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: Splash hands on to Parol_oyna, which loads the operators and takes the PIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A settings section with version 7.2, then an operators table with a pipe-separated header
     * and two operators: 101 with PIN 1234 and 107 with PIN 0789, whose PIN keeps its leading
     * zero.
     */
    static final String DATA = "[settings]\nversion = 7.2\n[operators]\nuser_id|fio|parol|liniya_id\n"
            + "101|Каримов Азиз|1234|2\n107|Олимов Шерзод|0789|8\n";

    @Before
    public void setUp() throws Exception {
        // Every test starts from this data. login with an empty id and fio writes blank
        // preferences and creates the local tables that Plant.operator later writes into.
        Plant.serve(DATA);
        Plant.login("", "");
        grantAll();
    }

    /** The permissions the screens ask for, as a phone that granted them has them. */
    static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Splash, the manifest's launcher, and the login screen it hands on to. */
    static Parol_oyna start() {
        // setup() takes Splash through create, start and resume. settle() then runs its delayed
        // posts, after which Splash must have started Parol_oyna, or opened() fails.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Plant.settle();
        return Plant.opened(splash, Parol_oyna.class);
    }

    /** Presses the keys (digits, 'x' the backspace button, 'd' the delete text) without running delayed posts. */
    static void keys(Activity p, String keys) {
        for (char ch : keys.toCharArray()) {
            // A digit maps through Plant.DIGITS by its offset from '0', so '7' presses DIGITS[7],
            // which is btn_yetti. Any other character besides 'x' and 'd' indexes outside the
            // array and throws.
            p.findViewById(ch == 'x' ? R.id.btn_x : ch == 'd' ? R.id.btn_ochirish : Plant.DIGITS[ch - '0']).performClick();
        }
        // Only messages already due run here, so a Snackbar raised by the last key is still up for
        // Plant.snackbar to read.
        shadowOf(getMainLooper()).idle();
    }

    /** From the start to the main menu, with the operator in the local table. */
    static ActivityController<Asosiy_oyna> mainMenu() {
        // Operator 7, Вали, with PIN 1111; MainMenuTest expects this name on every screen it
        // opens.
        Plant.operator("7", "Вали", "1111", "8");
        Parol_oyna p = start();
        keys(p, "1111");
        // The fourth digit logs in with no confirm press. Asosiy_oyna is built from that very
        // intent, so it sees what Parol_oyna sent.
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(Asosiy_oyna.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(Asosiy_oyna.class, i).setup();
    }

    /** A finger moved from (x0, y0) to (x1, y1), its events given to the view. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Ten moves split the path evenly, with step s at s tenths of the way. From y 20 to 600,
        // step 5 sits at 20 + 580 * 5 / 10 = 310, and step 10 reaches 600 before ACTION_UP at 110
        // ms.
        for (int s = 1; s <= 10; s++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Pulls the refresh layout down and runs frames until a message shows. The layout starts its
     * refresh when its spinner's view animation ends, which needs frames drawn at the clock's time;
     * the clock moves only here, so a Snackbar is seen before it times out.
     */
    static String pull(Activity a, View layout) {
        // Real view animations and a paused choreographer let the loop below drive the spinner's
        // animation frame by frame. The animation flag is set back in finally.
        ShadowView.setUseRealViewAnimations(true);
        ShadowChoreographer.setPaused(true);
        try {
            drag(layout, 100, 20, 100, 600);
            View decor = a.getWindow().getDecorView();
            Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
            // The loop runs at most 300 rounds of 10 ms, which is three seconds of clock. Each
            // round moves the clock, stamps the decor's attach info with the new drawing time so
            // the animation reads the current time, draws onto the bitmap and returns the first
            // Snackbar seen.
            for (int i = 0; i < 300; i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
                ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                decor.draw(canvas);
                String shown = Plant.snackbar(a);
                if (shown != null) return shown;
            }
            return null;
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /**
     * Gives the drawable resource a PIN dot's background was created from, which tells an empty
     * dot from a filled one.
     */
    static int dot(Activity p, int id) {
        return shadowOf(p.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void swipeLoadsTheOperators() throws Exception {
        // The third operator has an empty liniya_id. The expected rows show it stored as an empty
        // string, because a null column would have been appended as "null".
        Plant.serve(DATA + "108|Назаров Ислом|5555|\n");
        // Operator 1, Эски, is already in the table. Its absence from the expected rows, and the
        // Ids starting at 1, show that a successful download replaces the table instead of adding
        // to it.
        Plant.operator("1", "Эски", "9999", "2");
        Parol_oyna p = start();
        assertEquals("Муваффаққиятли юкланди!", pull(p, p.findViewById(R.id.swipeView)));
        Splash.Mal_ulanish(p);
        Cursor c = Splash.databaseHelper.getData("SELECT Id, user_id, fio, parol, liniya_id FROM operator ORDER BY Id");
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2))
                    .append('|').append(c.getString(3)).append('|').append(c.getString(4)).append('\n');
        }
        c.close();
        Splash.Mal_uzish();
        assertEquals("1|101|Каримов Азиз|1234|2\n2|107|Олимов Шерзод|0789|8\n3|108|Назаров Ислом|5555|\n", rows.toString());
    }

    @Test
    public void aFailedSwipeKeepsTheOperators() throws Exception {
        // This served text has no operators section, so the pull reports the load error, and the
        // operator already stored must still log in with 0789.
        Plant.serve("[settings]\nversion = 7.2\n");
        Plant.operator("107", "Олимов Шерзод", "0789", "8");
        Parol_oyna p = start();
        assertEquals("Юкланишда хатолик бўлди!", pull(p, p.findViewById(R.id.swipeView)));
        keys(p, "0789");
        assertEquals(Asosiy_oyna.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinOpensTheMainMenuAndKeepsTheOperator() {
        Plant.operator("107", "Олимов Шерзод", "0789", "8");
        Parol_oyna p = start();
        // 0 and 5 give 05, x leaves 0, 7 gives 07, d leaves 0, and 789 completes 0789, so btn_x
        // and btn_ochirish each drop only the last digit. If either cleared everything, only three
        // digits would remain and no screen would start.
        keys(p, "05x7d789");
        Intent i = shadowOf(p).getNextStartedActivity();
        assertEquals(Asosiy_oyna.class.getName(), i.getComponent().getClassName());
        SharedPreferences s = p.getSharedPreferences(Splash.Shared_sozlama, Context.MODE_PRIVATE);
        // The operator's user_id, fio and liniya_id are saved under id, fio and liniya_id.
        assertEquals("107|Олимов Шерзод|8", s.getString("id", "") + "|" + s.getString("fio", "") + "|" + s.getString("liniya_id", ""));
        assertEquals(R.drawable.empty_dot, dot(p, R.id.image_bir));
    }

    @Test
    public void wrongPinIsRefusedAndCleared() {
        Plant.operator("107", "Олимов Шерзод", "0789", "8");
        Parol_oyna p = start();
        // One digit off is refused with a Snackbar, no screen starts and all four dots are
        // emptied, so the next four digits are taken as a fresh PIN.
        keys(p, "0788");
        assertEquals("Парол нотўғри киритилди!", Plant.snackbar(p));
        assertNull(shadowOf(p).getNextStartedActivity());
        for (int id : new int[]{R.id.image_bir, R.id.image_ikki, R.id.image_uch, R.id.image_tort}) {
            assertEquals(R.drawable.empty_dot, dot(p, id));
        }
        keys(p, "0789");
        assertEquals(Asosiy_oyna.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnASingleFiveClearsTheHistory() {
        Context c = RuntimeEnvironment.getApplication();
        Splash.Mal_ulanish(c);
        Splash.databaseHelper.tarix_qoshish("5", "Али", "Асосий", "Бункер кўшиш", "Бункер: 1", "10:00",
                "INSERT INTO tarix (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)");
        Splash.Mal_uzish();
        Parol_oyna p = start();
        // With nothing typed, the long press on 5 opens no dialog. Only after a single 5 is
        // entered does it ask to clear the history, and the positive button empties the table.
        p.findViewById(R.id.btn_besh).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        keys(p, "5");
        p.findViewById(R.id.btn_besh).performLongClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, Plant.history().size());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Муваффаққиятли ўчирилди!", Plant.snackbar(p));
        assertTrue(Plant.history().isEmpty());
    }
}
