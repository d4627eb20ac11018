/*
 * Checks what each galvanika job requires before it saves, and the weight limits on product
 * output. Each test opens a job and fills one field at a time, asserting the message from a
 * button, the keypad or the save action. The order of those asserts fixes the order of the checks.
 * Plant's keypad helper returns null when a number is accepted and the refusal message otherwise.
 */
package com.valmera.gold_valley_zavod.galvanika;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.galvanika.bunker_boshatish.Galvanika_bunker_boshatish;
import com.valmera.gold_valley_zavod.galvanika.mahsulot.Galvanika_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.galvanika.ximikat_quyish.Galvanika_ximikat_quyish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.keypadSays;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.saved;
import static com.valmera.gold_valley_zavod.Plant.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GalvanikaRulesTest {

    @Before
    public void setUp() throws Exception {
        Plant.serve(GalvanikaJobsTest.DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "6");
    }

    /** Baths, chemicals and the amount wait for the line and the chemical; a bath is not needed to save. */
    @Test
    public void ximikatSavesWithLineOperatorChemicalAmountAndShift() {
        Galvanika_ximikat_quyish a = open(Galvanika_bolimi.class, R.id.btn_ximikat_quyish, Galvanika_ximikat_quyish.class);
        // Before a line is chosen, the bath and chemical buttons give the same message that saving
        // gives.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_vanna));
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_yoq_olish));
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Галваника линияси 1");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        assertEquals("Илтимос ёғ номи танланг!", saveSays(a));
        // The amount keypad still answers with this message while no chemical is chosen, even
        // though a line now is.
        assertEquals("Илтимос станок танланг!", says(a, R.id.edt_yog_vazni));
        Plant.click(a, R.id.btn_yoq_olish); Plant.pick("Рух хлориди");
        assertEquals("Илтимос ёғ миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.edt_yog_vazni); Plant.keypad("2");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        Plant.click(a, R.id.btn_smena_1);
        Plant.confirmSave(a);
        // The final bath field is empty because no bath was picked; chemical 1, amount 2 and shift
        // 1 are saved.
        saved(a, "Галваника", "10_5", "Химикат қуйиш", "5", "1092", "5", "51", "1", "9", "2", "1", "", "");
    }

    /** The line list waits for the bunker (it asks for the lines of the bunker's shrup). */
    @Test
    public void bunkerBoshatishSavesWithBunkerOperatorLineAndShift() {
        Galvanika_bunker_boshatish a = open(Galvanika_bolimi.class, R.id.btn_bunker_qoyish, Galvanika_bunker_boshatish.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_stanok));
        assertEquals("Илтимос станок танланг!", saveSays(a));
        // Choosing the bunker clears the first save check; the line is asked for only after the
        // operator.
        bunker(a, R.id.btn_bunker_olish, "Б-21");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Галваника линияси 1");
        assertEquals("Илтимос смена танланг!", saveSays(a));
    }

    /** The bunker needs a line and its shrup; net = gross - tare, above 0 and within the line's 150 kg + 5 kg allowance. */
    @Test
    public void mahsulotNetWeightWithinTheLinesRemainder() {
        Galvanika_mahsulot_chiqarish a = open(Galvanika_bolimi.class, R.id.btn_mahsulot, Galvanika_mahsulot_chiqarish.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_bunker_olish));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Галваника линияси 1");
        assertEquals("Илтимос шуруп танланг!", says(a, R.id.btn_bunker_olish));
        Plant.click(a, R.id.btn_shrup); Plant.pick("М8 болт");
        bunker(a, R.id.btn_bunker_olish, "Б-22");
        // Б-22's tare is 27 and the line allows 150 + 5 = 155 kg net, so the highest gross is 182.
        // A gross of 183 gives 156 and is refused, 27 gives 0 and is refused with the net shown,
        // and 182 is accepted.
        assertEquals("Киритилган шуруп миқдори станок қолдиғидан ортиқ!", keypadSays(a, R.id.edt_shrup_soni, "183"));
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", keypadSays(a, R.id.edt_shrup_soni, "27"));
        assertNull(keypadSays(a, R.id.edt_shrup_soni, "182"));
        // The total field shows the accepted net of 155.
        assertEquals("155", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
    }
}
