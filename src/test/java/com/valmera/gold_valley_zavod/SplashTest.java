package com.valmera.gold_valley_zavod;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void createsTheLocalTablesAndHandsOnToTheLogin() throws Exception {
        Plant.serve("[settings]\nversion = 7.2\n");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        Splash.Mal_ulanish(splash);
        Cursor c = Splash.databaseHelper.getData("SELECT name FROM sqlite_master WHERE type = 'table' AND name IN ('operator', 'tarix', 'xatolar')");
        assertEquals(3, c.getCount());
        c.close();
        Splash.Mal_uzish();

        Plant.settle();
        assertEquals(Parol_oyna.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
