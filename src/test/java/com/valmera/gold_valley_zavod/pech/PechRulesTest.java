/*
 * Checks what the furnace jobs need before they save and how their keypads limit the net weight.
 * The brutto helper types a gross weight into the weight keypad. Pech_yog_siqish takes off the
 * tare of the new bunker, which starts out as the source bunker until another is picked, and caps
 * the net at the source's remainder. Product output caps the net at the furnace's remainder plus
 * its allowance.
 */
package com.valmera.gold_valley_zavod.pech;

import android.app.Activity;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.pech.mahsulot.Pech_mahsulot_chiqarish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.keypadSays;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PechRulesTest {

    @Before
    public void setUp() throws Exception {
        Plant.serve(PechJobsTest.DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "5");
    }

    /**
     * Returns null when the keypad accepts the weight and the refusal message otherwise.
     */
    static String brutto(Activity a, String kg) {
        return keypadSays(a, R.id.edt_shrup_soni, kg);
    }

    @Test
    public void yogSiqishSavesOnlyWithBunkerOperatorWeightAndShift() {
        Pech_yog_siqish a = open(Pech_bolimi.class, R.id.btn_yog_siqish, Pech_yog_siqish.class);
        // With nothing chosen, the first check names the machine; picking the source bunker is
        // what clears it.
        assertEquals("Илтимос станок танланг!", saveSays(a));
        bunker(a, R.id.btn_bunker_olish, "Б-12");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        // Any accepted weight clears the amount check; here 50 − 30 = 20 kg net.
        brutto(a, "50");
        assertEquals("Илтимос смена танланг!", saveSays(a));
    }

    /** Net = gross - the new bunker's tare, above 0 and within the source bunker's 120 kg; the new bunker defaults to the source. */
    @Test
    public void yogSiqishNetWeightTakesOffTheNewBunkersTare() {
        Pech_yog_siqish a = open(Pech_bolimi.class, R.id.btn_yog_siqish, Pech_yog_siqish.class);
        bunker(a, R.id.btn_bunker_olish, "Б-12");
        // Source Б-12 also serves as the new bunker, so the tare is 30. A gross of 30 gives net 0
        // and 151 gives 121, which is above the source's 120 kg, and both are refused.
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", brutto(a, "30"));
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 121.0", brutto(a, "151"));
        bunker(a, R.id.btn_bunker_yangi, "Б-15");
        // With Б-15's 25 kg tare, 145 gives a net of 120, exactly the limit, and is accepted.
        assertNull(brutto(a, "145"));
        assertEquals("120", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        Plant.click(a, R.id.btn_bunker_clear);   // back to the source bunker and its 30 kg tare
        assertEquals("Б-12 30", Plant.text(a.findViewById(R.id.txt_bunker_yangi)) + " " + Plant.text(a.findViewById(R.id.txt_bunker_tarasi_yangi)));
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 121.0", brutto(a, "151"));
        // 150 − 30 = 120, which is accepted again.
        assertNull(brutto(a, "150"));
        assertEquals("120", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
    }

    /** The bunker needs a furnace and its shrup; net = gross - tare, above 0 and within the furnace's 200 kg + 10 kg allowance. */
    @Test
    public void mahsulotNetWeightWithinTheFurnacesRemainder() {
        Pech_mahsulot_chiqarish a = open(Pech_bolimi.class, R.id.btn_mahsulot, Pech_mahsulot_chiqarish.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_bunker_olish));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Печ 1");
        assertEquals("Илтимос шуруп танланг!", says(a, R.id.btn_bunker_olish));
        Plant.click(a, R.id.btn_shrup); Plant.pick("М8 болт");
        bunker(a, R.id.btn_bunker_olish, "Б-15");
        // Б-15's tare is 25 and the limit is 200 + 10 = 210. So 236 gives 211 and is refused with
        // the remainder message, 25 gives 0 and is refused, and 235 gives 210 and is accepted.
        assertEquals("Киритилган шуруп миқдори станок қолдиғидан ортиқ!", brutto(a, "236"));
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", brutto(a, "25"));
        assertNull(brutto(a, "235"));
        assertEquals("210", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
    }
}
