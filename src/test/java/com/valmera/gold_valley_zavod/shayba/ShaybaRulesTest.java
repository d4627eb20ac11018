/*
 * Checks the shayba section's three job screens against the data set ShaybaJobsTest serves: bunker
 * emptying, output and machine freeing. Each test opens one screen from the section menu. It then
 * saves or taps fields out of order and asserts the refusal message at each step, which pins down
 * the order of the save checks. Every test stops at the shift message and asserts the screen is
 * still open, so nothing is saved.
 */
package com.valmera.gold_valley_zavod.shayba;

import android.app.Activity;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.shayba.bunker_boshatish.Shayba_bunker_boshatish;
import com.valmera.gold_valley_zavod.shayba.mahsulot.Shayba_mahsulot;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_boshatish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.padSays;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the shayba jobs rest on: what each step needs first, the weight checks, the save checks. */
@RunWith(RobolectricTestRunner.class)
public class ShaybaRulesTest {

    /**
     * Runs before each test, so every screen starts from freshly served data, a logged-in user and
     * the operator Вали available in the picker.
     */
    @Before
    public void setUp() throws Exception {
        Plant.serve(ShaybaJobsTest.DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "8");
    }

    /**
     * Picks Вали, the operator registered in setUp, through the screen's operator button; every
     * save check after the operator check needs this choice made first.
     */
    static void operator(Activity a) {
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
    }

    @Test
    public void bunkerEmptyingWeighsNoMoreThanTheBunkerHoldsAndChecksInTurn() {
        Activity a = open(Shayba_bolimi.class, R.id.btn_bunker_qoyish, Shayba_bunker_boshatish.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.edt_shrup_soni));
        // With nothing chosen, saving gives the machine message too, even though the bunker is the
        // choice still missing.
        assertEquals("Илтимос станок танланг!", saveSays(a));      // no bunker
        bunker(a, R.id.btn_bunker_olish, "15/2");
        // Choosing bunker 15/2 fills the count with its whole remainder, 30, so a save without
        // typing would still pass the weight check.
        assertEquals("30", Plant.text(a.findViewById(R.id.edt_shrup_soni)));   // the whole remainder at first
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        operator(a);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 1");
        Plant.click(a, R.id.edt_shrup_soni);
        // 31 is one over the remainder of 30, so the keypad refuses it.
        assertEquals("Киритилган шуруп миқдори бункер қолдиғидан ортиқ!", padSays("31"));
        // The keypad takes zero, but the save then asks for a weight, so the weight must be above
        // zero.
        padSays("0");
        assertEquals("Илтимос шуруп вазни киритинг!", saveSays(a));
        ShaybaJobsTest.enter(a, R.id.edt_shrup_soni, "12.5");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputNeedsMachineAndBunkerANetWeightAndADefectWithinIt() {
        Activity a = open(Shayba_bolimi.class, R.id.btn_mahsulot, Shayba_mahsulot.class);
        for (int id : new int[]{R.id.btn_bunker_olish, R.id.edt_shrup_soni, R.id.txt_brak_kilo}) {
            assertEquals("Илтимос станок танланг!", says(a, id));
        }
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 1");
        assertEquals("Илтимос бункер танланг!", says(a, R.id.edt_shrup_soni));
        bunker(a, R.id.btn_bunker_olish, "21/4");
        // net = brutto - tare 40 - what the bunker held, 10
        Plant.click(a, R.id.edt_shrup_soni);
        // With a tare of 40 and 10 already held, a brutto of 50 leaves 50 - 40 - 10 = 0.0 net,
        // which is refused.
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", padSays("50"));
        // 80 - 40 - 10 gives 30 kg net.
        padSays("80");
        assertEquals("30", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        assertEquals("20", Plant.text(a.findViewById(R.id.txt_qolgan_shrup)));
        // the defect is in grams, the net in kg
        Plant.click(a, R.id.txt_brak_kilo);
        // 30 kg net is 30 000 g, so 30 001 g of defect is refused and exactly 30 000 is taken.
        assertEquals("Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", padSays("30001"));
        padSays("30000");
        assertEquals("30 000", Plant.text(a.findViewById(R.id.txt_brak_kilo)));
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        operator(a);
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void aMachineIsFreedOnlyWhenItsRemainderIsBelowZero() {
        Activity a = open(Shayba_bolimi.class, R.id.btn_stanok_boshatish, Shayba_stanok_boshatish.class);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 1");
        // Шайба 1 shows 50 left, and that remainder blocks the save once machine, operator and
        // washer are all chosen.
        assertEquals("50", Plant.text(a.findViewById(R.id.txt_stanok_qoldiq)));
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        operator(a);
        assertEquals("Илтимос шайба танланг!", saveSays(a));
        Plant.click(a, R.id.btn_shayba);
        Plant.pick("Шайба М6");
        assertEquals("Станок қолдиғи кўп қолмоқда!", saveSays(a));
        // a machine below zero shows 0 left and the excess as washers made
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 2");
        assertEquals("0", Plant.text(a.findViewById(R.id.txt_stanok_qoldiq)));
        assertEquals("2.5", Plant.text(a.findViewById(R.id.txt_qadoqlangan_shayba)));
        // With the below-zero machine chosen, the remainder check passes and only the shift is
        // still missing.
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertFalse(a.isFinishing());
    }
}
