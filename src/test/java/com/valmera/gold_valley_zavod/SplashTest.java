/*
 * Drives the launcher and update flow under Robolectric against data served through Plant. The
 * first test has Splash build its local database and checks that the operator, tarix and xatolar
 * tables exist, then expects Parol_oyna next once the main looper settles. The second serves a
 * different version and expects Yangilash_oyna in place of the login. It then checks that the
 * download button opens the apk address the screen shows, and that each section menu forwards to
 * the same screen.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.valmera.gold_valley_zavod.boyash.Boyash_bolimi;
import com.valmera.gold_valley_zavod.d.Yangilash_oyna;
import com.valmera.gold_valley_zavod.fosfat.Fosfat_bolimi;
import com.valmera.gold_valley_zavod.galvanika.Galvanika_bolimi;
import com.valmera.gold_valley_zavod.pech.Pech_bolimi;
import com.valmera.gold_valley_zavod.press.Press_bolimi;
import com.valmera.gold_valley_zavod.qadoqlash.Qadoqlash_bolimi;
import com.valmera.gold_valley_zavod.rezba.Rezba_bolimi;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.RuchnoyRabotaActivity;
import com.valmera.gold_valley_zavod.shayba.Shayba_bolimi;
import com.valmera.gold_valley_zavod.uch_urish.Uch_urish_bolim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void createsTheLocalTablesAndHandsOnToTheLogin() throws Exception {
        // Version 7.2 is served where the login is expected to follow, while the other test's 7.3
        // leads to the update screen.
        Plant.serve("[settings]\nversion = 7.2\n");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        // Mal_ulanish and Mal_uzish bracket the query on Splash.databaseHelper, and the cursor is
        // closed before Mal_uzish is called.
        Splash.Mal_ulanish(splash);
        // The IN list names three tables and sqlite_master lists each table once, so a count of 3
        // means all three were created.
        Cursor c = Splash.databaseHelper.getData("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('operator', 'tarix', 'xatolar')");
        assertEquals(3, c.getCount());
        c.close();
        Splash.Mal_uzish();

        // Settling lets the queued work run before the next started activity is read; the intent
        // is checked only after this.
        Plant.settle();
        assertEquals(Parol_oyna.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherVersionOnTheServerOpensTheUpdate() throws Exception {
        Plant.serve("[settings]\nversion = 7.3\n");
        LoginTest.grantAll();
        Parol_oyna p = LoginTest.start();
        Plant.settle();
        Activity u = Plant.opened(p, Yangilash_oyna.class);
        assertTrue(p.isFinishing());
        assertEquals("http://www.plant.example/app/app/app.apk", Plant.text(u, R.id.txt_manzil));
        Plant.click(u, R.id.btn_yuklash);
        Intent view = shadowOf(u).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.plant.example/app/app/app.apk", view.getAction() + " " + view.getData());
        // Each menu is built in turn while the served version still differs; the assertion message
        // names the menu that failed.
        for (Class<? extends Activity> menu : Arrays.asList(Press_bolimi.class, Uch_urish_bolim.class, Rezba_bolimi.class,
                Pech_bolimi.class, Galvanika_bolimi.class, Fosfat_bolimi.class, Shayba_bolimi.class, Boyash_bolimi.class,
                Qadoqlash_bolimi.class, RuchnoyRabotaActivity.class)) {
            Activity s = Robolectric.buildActivity(menu).setup().get();
            Plant.settle();
            assertEquals(menu.getSimpleName(), Yangilash_oyna.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
