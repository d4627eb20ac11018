package com.valmera.gold_valley_zavod.pech;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.pech.bunker_boshatish.Pech_bunker_boshatish;
import com.valmera.gold_valley_zavod.pech.mahsulot.Pech_mahsulot_chiqarish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.pech.PechJobsTest.bunker;
import static com.valmera.gold_valley_zavod.pech.Screens.open;
import static com.valmera.gold_valley_zavod.pech.Screens.says;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PechRulesTest {

    @Before
    public void setUp() throws Exception {
        Plant.serve(PechJobsTest.DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "5");
    }

    /** Enters the gross weight: the keypad's Snackbar if it refuses it (the keypad then closed), else null. */
    static String brutto(Activity a, String kg) {
        Plant.click(a, R.id.edt_shrup_soni);
        Dialog d = Plant.dialog();
        ((TextView) d.findViewById(R.id.edt_miqdori)).setText(kg);
        String refused = says(d.findViewById(R.id.btn_ok));
        if (d.isShowing()) Plant.click(d, R.id.btn_ortga);
        return refused;
    }

    static String saveSays(Activity a) {
        return says(a.findViewById(R.id.btn_saqlash));
    }

    @Test
    public void yogSiqishSavesOnlyWithBunkerOperatorWeightAndShift() {
        Pech_yog_siqish a = open(Pech_bolimi.class, R.id.btn_yog_siqish, Pech_yog_siqish.class);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        bunker(a, R.id.btn_bunker_olish, "Б-12");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        brutto(a, "50");
        assertEquals("Илтимос смена танланг!", saveSays(a));
    }

    /** Net = gross - the new bunker's tare, above 0 and within the source bunker's 120 kg; the new bunker defaults to the source. */
    @Test
    public void yogSiqishNetWeightTakesOffTheNewBunkersTare() {
        Pech_yog_siqish a = open(Pech_bolimi.class, R.id.btn_yog_siqish, Pech_yog_siqish.class);
        bunker(a, R.id.btn_bunker_olish, "Б-12");
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", brutto(a, "30"));
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 121.0", brutto(a, "151"));
        bunker(a, R.id.btn_bunker_yangi, "Б-15");
        assertEquals(null, brutto(a, "145"));
        assertEquals("120", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        Plant.click(a, R.id.btn_bunker_clear);   // back to the source bunker and its 30 kg tare
        assertEquals("Б-12 30", Plant.text(a.findViewById(R.id.txt_bunker_yangi)) + " " + Plant.text(a.findViewById(R.id.txt_bunker_tarasi_yangi)));
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 121.0", brutto(a, "151"));
        assertEquals(null, brutto(a, "150"));
        assertEquals("120", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
    }
}
