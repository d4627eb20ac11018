package com.valmera.gold_valley_zavod.pech;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;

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

    /** Opens the bunker-name keypad, asks for all bunkers (txt_barcha_bunker) and picks the row. */
    public static void bunker(Activity a, int button, String name) {
        Plant.click(a, button);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        Plant.pick(name);
    }

    /** Saves with the confirmation; the stand-in got the document, the history has its row, the screen closed. */
    public static void saved(Activity a, String sorov, String bolim, String jarayon) {
        Plant.click(a, R.id.btn_saqlash);
        Plant.click(Plant.dialog(), R.id.btn_saqlash);
        PlantServer.Document d = Plant.document();
        assertEquals(sorov, d.code + "^" + String.join("|", d.fields));
        assertEquals("Али|" + bolim + "|" + jarayon, d.fio + "|" + d.bolim + "|" + d.jarayon);
        List<String[]> h = Plant.history();
        assertEquals(String.join("|", bolim, jarayon, d.malumot, d.time), String.join("|", h.get(h.size() - 1)));
        assertTrue(a.isFinishing());
    }

    public static String saveSays(Activity a) {
        return says(a.findViewById(R.id.btn_saqlash));
    }

    /** Enters the number on the field's keypad: the keypad's Snackbar if it refuses it (the keypad then closed), else null. */
    public static String keypadSays(Activity a, int field, String number) {
        Plant.click(a, field);
        Dialog d = Plant.dialog();
        ((TextView) d.findViewById(R.id.edt_miqdori)).setText(number);
        String refused = says(d.findViewById(R.id.btn_ok));
        if (d.isShowing()) Plant.click(d, R.id.btn_ortga);
        return refused;
    }

    /** Clicks the view (earlier Snackbars gone); the text of the Snackbar that shows in its window, read before it times out, else null. */
    public static String says(View v) {
        Plant.settle();
        v.performClick();
        shadowOf(getMainLooper()).idle();
        TextView t = v.getRootView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }
}
