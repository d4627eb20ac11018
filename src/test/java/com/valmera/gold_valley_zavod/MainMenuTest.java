/*
 * Robolectric tests of Asosiy_oyna, each reached through LoginTest.mainMenu with operator Вали and
 * PIN 1111, over a server that serves only version 7.2. They check the header, that every section
 * card opens its menu and that menu's history, and that a rightward swipe finishes each screen.
 * They also check the low-battery warning, adding a bunker from its keypad dialog, the order of
 * the history list, and the about and lock buttons.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.valmera.gold_valley_zavod.a.Asosiy_oyna;
import com.valmera.gold_valley_zavod.boyash.Boyash_bolimi;
import com.valmera.gold_valley_zavod.d.Dastur_haqida;
import com.valmera.gold_valley_zavod.d.Tarix_oyna;
import com.valmera.gold_valley_zavod.fosfat.Fosfat_bolimi;
import com.valmera.gold_valley_zavod.galvanika.Galvanika_bolimi;
import com.valmera.gold_valley_zavod.pech.Pech_bolimi;
import com.valmera.gold_valley_zavod.press.Press_bolimi;
import com.valmera.gold_valley_zavod.qadoqlash.Qadoqlash_bolimi;
import com.valmera.gold_valley_zavod.rezba.Rezba_bolimi;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.RuchnoyRabotaActivity;
import com.valmera.gold_valley_zavod.shayba.Shayba_bolimi;
import com.valmera.gold_valley_zavod.uch_urish.Uch_urish_bolim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.opened;
import static com.valmera.gold_valley_zavod.Plant.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asosiy_oyna, reached from the start by the PIN, and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Holds the server Plant.serve returns, so a test can check that no document reached it.
     */
    PlantServer server;

    @Before
    public void setUp() throws Exception {
        server = Plant.serve("[settings]\nversion = 7.2\n");
        Plant.login("", "");
        LoginTest.grantAll();
        // At 50 percent no warning shows, as asksForChargingAtTwentyPercent asserts, so the other
        // tests start with no Snackbar.
        battery(50);
    }

    static void battery(int percent) {
        Context c = RuntimeEnvironment.getApplication();
        // Sets the capacity Robolectric's BatteryManager reports. The charging test pauses and
        // resumes the screen after changing it and only then expects the warning.
        shadowOf(c.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, percent);
    }

    /** A finger moved right across the screen, its events handed in as the screen takes them. */
    static void swipeBack(Activity a) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 20, moves to 160 and lifts at 300 within 100 ms, while y
        // drifts only 10 pixels, so the gesture is almost purely horizontal. The events go through
        // the activity's dispatchTouchEvent, the path a real finger takes.
        for (MotionEvent e : new MotionEvent[]{MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 305, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 310, 0)}) {
            a.dispatchTouchEvent(e);
        }
    }

    @Test
    public void showsTheOperatorAndOpensEverySection() {
        Asosiy_oyna m = LoginTest.mainMenu().get();
        assertEquals("Вали", text(m, R.id.txt_fio));
        assertEquals("Versiya: 7.2", text(m, R.id.txt_versiya));
        // cards and menus are parallel: the card at index i must open the class at index i, so a
        // new section needs an entry in both at the same position.
        int[] cards = {R.id.btn_press, R.id.btn_uch_urish, R.id.btn_rezba, R.id.btn_pech, R.id.btn_galvanika,
                R.id.btn_fosfat, R.id.btn_shayba, R.id.btn_boyash, R.id.btn_qadoqlash, R.id.btn_ruchnoy_rabota};
        List<Class<? extends Activity>> menus = Arrays.asList(Press_bolimi.class, Uch_urish_bolim.class,
                Rezba_bolimi.class, Pech_bolimi.class, Galvanika_bolimi.class, Fosfat_bolimi.class, Shayba_bolimi.class,
                Boyash_bolimi.class, Qadoqlash_bolimi.class, RuchnoyRabotaActivity.class);
        for (int i = 0; i < cards.length; i++) {
            // Each pass opens the section menu, then its history through btn_tarix, then swipes
            // back out of both, so the history screen and the section menu must each finish on the
            // swipe.
            Plant.click(m, cards[i]);
            Activity s = opened(m, menus.get(i));
            assertEquals("Вали", text(s, R.id.txt_fio));
            Plant.click(s, R.id.btn_tarix);
            Activity h = opened(s, Tarix_oyna.class);
            swipeBack(h);
            assertTrue(h.isFinishing());
            swipeBack(s);
            // The class name labels the failure, telling which section stayed open.
            assertTrue(menus.get(i).getSimpleName(), s.isFinishing());
        }
        // After all ten sections, the main menu itself finishes on the same swipe.
        swipeBack(m);
        assertTrue(m.isFinishing());
    }

    @Test
    public void asksForChargingAtTwentyPercent() {
        ActivityController<Asosiy_oyna> c = LoginTest.mainMenu();
        // At 50 percent nothing is shown. After dropping to 20, the pause and resume let the
        // screen check again, which shows the warning and leaves the music stream at volume 15.
        assertNull(Plant.snackbar(c.get()));
        battery(20);
        c.pause().resume();
        assertEquals("Илтимос курилмани зарядкага уланг!", Plant.snackbar(c.get()));
        assertEquals(15, c.get().getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void addsABunker() {
        Asosiy_oyna m = LoginTest.mainMenu().get();
        Plant.click(m, R.id.btn_bunker_qoshish);
        Dialog b = Plant.dialog();
        // The name and tare come from the keypad dialog each field opens; the dot in 12.3 goes
        // through btn_nuqta.
        Plant.click(b, R.id.edt_bunker_nomi); Plant.keypad("12.3");
        Plant.click(b, R.id.edt_tara); Plant.keypad("8.5");
        Plant.click(b, R.id.btn_saqlash);
        PlantServer.Document d = Plant.document();
        // The server got code 00_1 with the two typed values as fields. The text puts the name
        // after "Бункер:" with a trailing space, then a newline before "Тараси:" and the tare in
        // кг.
        assertEquals("00_1", d.code);
        assertEquals(Arrays.asList("12.3", "8.5"), d.fields);
        assertEquals("Вали|Асосий|Бункер кўшиш|Бункер: 12.3 \nТараси: 8.5 кг", d.fio + "|" + d.bolim + "|" + d.jarayon + "|" + d.malumot);
        String[] row = Plant.history().get(0);
        // The newest local history row repeats the document's section, process, text and time, so
        // both records share one timestamp.
        assertEquals(Arrays.asList("Асосий", "Бункер кўшиш", d.malumot, d.time), Arrays.asList(row));
        assertEquals("Мувафаққиятли сақланди!", ShadowToast.getTextOfLatestToast());
        // A successful save shows a toast and closes the dialog.
        assertFalse(b.isShowing());
    }

    @Test
    public void aBunkerNeedsANameAndATare() {
        Asosiy_oyna m = LoginTest.mainMenu().get();
        Plant.click(m, R.id.btn_bunker_qoshish);
        Dialog b = Plant.dialog();
        // An empty name is refused first. With a name but no tare, the tare message follows,
        // nothing is sent and the dialog stays open for correction.
        assertEquals("Илтимос бункер номини киритинг!", Plant.says(b.findViewById(R.id.btn_saqlash)));
        Plant.click(b, R.id.edt_bunker_nomi); Plant.keypad("7");
        assertEquals("Илтимос бункер тарасини киритинг!", Plant.says(b.findViewById(R.id.btn_saqlash)));
        assertTrue(server.documents().isEmpty());
        assertTrue(b.isShowing());
    }

    @Test
    public void historyListsTheRowsNewestFirst() {
        Context c = RuntimeEnvironment.getApplication();
        Splash.Mal_ulanish(c);
        String sql = "INSERT INTO tarix (Id, user_id, fio, bolim, jarayon, malumot, vaqti) VALUES (NULL, ?, ?, ?, ?, ?, ?)";
        // Two rows are inserted in time order, the main-menu one first, and the list must show the
        // 09:00 Пресс row on top. Id and time rise together here, so the test does not show which
        // of them the list sorts by.
        Splash.databaseHelper.tarix_qoshish("7", "Вали", "Асосий", "Бункер кўшиш", "Бункер: 12", "2024-05-01 08:00:00", sql);
        Splash.databaseHelper.tarix_qoshish("7", "Вали", "Пресс", "Ёғ қуйиш", "Станок -> Пресс 1", "2024-05-01 09:00:00", sql);
        Splash.Mal_uzish();
        Asosiy_oyna m = LoginTest.mainMenu().get();
        Plant.click(m, R.id.btn_press);
        Activity s = opened(m, Press_bolimi.class);
        Plant.click(s, R.id.btn_tarix);
        ListView l = opened(s, Tarix_oyna.class).findViewById(R.id.listView);
        // populateItems makes the ListView create its row views, so getChildAt can read them.
        shadowOf(l).populateItems();
        assertEquals(2, l.getChildCount());
        // Each row reads "section - process text", with the time on its own line.
        assertEquals("Пресс - Ёғ қуйиш Станок -> Пресс 1\n2024-05-01 09:00:00", Plant.text(l.getChildAt(0)).trim());
        assertEquals("Асосий - Бункер кўшиш Бункер: 12\n2024-05-01 08:00:00", Plant.text(l.getChildAt(1)).trim());
    }

    @Test
    public void aboutShowsTheVersionAndTheLockCloses() {
        Asosiy_oyna m = LoginTest.mainMenu().get();
        Plant.click(m, R.id.btn_about);
        Activity a = opened(m, Dastur_haqida.class);
        assertEquals("Versiya: 7.2", text(a, R.id.txt_versiya));
        // btn_ortga finishes the about screen, and btn_lock finishes the main menu.
        Plant.click(a, R.id.btn_ortga);
        assertTrue(a.isFinishing());
        Plant.click(m, R.id.btn_lock);
        assertTrue(m.isFinishing());
    }
}
