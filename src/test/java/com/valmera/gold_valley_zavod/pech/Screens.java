package com.valmera.gold_valley_zavod.pech;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Plant;

import org.robolectric.Robolectric;

import java.util.List;

import plant.PlantServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the pech, galvanika and fosfat screen tests share: opening a screen from its menu, the saved document, Snackbars. */
public final class Screens {

    private Screens() {
    }

    /** Builds the section menu, clicks its card and builds the screen it starts. */
    public static <T extends Activity> T open(Class<? extends Activity> menu, int card, Class<T> screen) {
        Activity m = Robolectric.buildActivity(menu).setup().get();
        Plant.click(m, card);
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Saves with the confirmation; the stand-in got the document, the history has its row, the screen closed. */
    public static void saved(Activity a, String sorov, String bolim, String jarayon) {
        Plant.click(a, com.valmera.gold_valley_zavod.R.id.btn_saqlash);
        Plant.click(Plant.dialog(), com.valmera.gold_valley_zavod.R.id.btn_saqlash);
        PlantServer.Document d = Plant.document();
        assertEquals(sorov, d.code + "^" + String.join("|", d.fields));
        assertEquals("Али|" + bolim + "|" + jarayon, d.fio + "|" + d.bolim + "|" + d.jarayon);
        List<String[]> h = Plant.history();
        assertEquals(String.join("|", bolim, jarayon, d.malumot, d.time), String.join("|", h.get(h.size() - 1)));
        assertTrue(a.isFinishing());
    }

    /** Clicks the view; the text of the Snackbar that shows in its window (read before it times out), else null. */
    public static String says(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
        TextView t = v.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }
}
