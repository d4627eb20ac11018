package com.valmera.gold_valley_zavod;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.a.ActivationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The licence: the stand-in always refuses, so the screen never gets a key nor saves a device id. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

    /** The server was asked: the task's progress dialog with this text was shown and closed. */
    static boolean asked(String progress) {
        Dialog d = Plant.dialog();
        return d instanceof Prog_dialog && !d.isShowing() && Plant.text(d.getWindow().getDecorView()).contains(progress);
    }

    @Test
    public void theRefusedLicenceSavesNothing() throws Exception {
        Plant.serve("[settings]\nversion = 7.2\n");
        LoginTest.grantAll();
        ActivationActivity a = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        String kod = Plant.text(a.findViewById(R.id.edt_kod));
        assertTrue(kod, kod.matches("[^-]+(-[^-]+){4}-\\d+"));
        assertFalse(a.findViewById(R.id.btn_download).isEnabled());

        assertEquals("Интернет билан алоқа паст ёки алоқа йўқ!", Plant.says(a, R.id.btn_upload));
        assertTrue(asked("Маълумот сақланмоқда..."));
        assertFalse(a.findViewById(R.id.btn_download).isEnabled());
        // The download stays disabled; its handler, run all the same, is refused by down_kod as well.
        assertEquals("Интернет билан алоқа паст ёки алоқа йўқ!", Plant.says(a, R.id.btn_download));
        assertTrue(asked("Маълумот текширилмоқда…"));
        assertEquals("", ((TextView) a.findViewById(R.id.edt_kalit)).getText().toString());
        assertFalse(a.findViewById(R.id.btn_saqlash).isEnabled());
        assertNull(a.getSharedPreferences(q_r_l_c.s_h_p_i_m, Context.MODE_PRIVATE).getString("o_d", null));
    }
}
