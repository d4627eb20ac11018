/*
 * Checks the order in which each painting screen asks for missing input, and which served list
 * records it reads. setUp serves BoyashJobsTest.DATA plus extra bunker and paint sections with
 * fewer columns, and adds operators on liniya 9 and 10. Each test fills one field after each
 * prompt, reads the next prompt through saveSays or says, and stops before a shift is chosen, so
 * the activity stays open. The output test also expects a net weight below zero to be refused on
 * the keypad.
 */
package com.valmera.gold_valley_zavod.boyash;

import android.app.Activity;
import android.app.Dialog;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.boyash.bunker_boshatish.Boyash_bunker_boshatish;
import com.valmera.gold_valley_zavod.boyash.kraska_quyish.Boyash_kraska_quyish;
import com.valmera.gold_valley_zavod.boyash.mahsulot.Boyash_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.padSays;
import static com.valmera.gold_valley_zavod.Plant.rows;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the painting jobs rest on: what each save asks for first, and which list records are read. */
@RunWith(RobolectricTestRunner.class)
public class BoyashRulesTest {

    @Before
    public void setUp() throws Exception {
        // The appended sections carry fewer columns, with Б-15 lacking sehi and Яшил эмаль lacking
        // a remainder; the row counts below depend on this.
        Plant.serve(BoyashJobsTest.DATA
                + "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id\n803|Б-15|8|10|30|2024-03-01|81\n"
                + "[paints]\nid|name|rangi\n3|Яшил эмаль|яшил\n");
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "9");
        // Соли on liniya 10 is a second operator that the liniya 9 lists must leave out.
        Plant.operator("8", "Соли", "2222", "10");
    }

    @Test
    public void bunkerEmptyingAsksForBunkerOperatorShiftInTurn() {
        Activity a = open(Boyash_bolimi.class, R.id.btn_bunker_qoyish, Boyash_bunker_boshatish.class);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_bunker_olish);
        // The bunker dialog's txt_barcha_bunker is clicked before counting, and the count of 3
        // takes in Б-12/1, Б-14 and Б-15.
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        assertEquals(3, rows());        // Б-15 has no sehi: 7 fields, read with an empty one
        Plant.pick("Б-14");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        assertEquals(1, rows());        // operators of liniya 9 only
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        // The screen stays open, since every save so far stopped at a prompt.
        assertFalse(a.isFinishing());
    }

    @Test
    public void paintPouringAsksForOperatorPaintAmountShiftInTurn() {
        Activity a = open(Boyash_bolimi.class, R.id.btn_kraska_quyish, Boyash_kraska_quyish.class);
        // Clicking the amount field first is refused with the machine prompt, before the save has
        // asked for anything.
        assertEquals("Илтимос станок танланг!", says(a, R.id.edt_yog_vazni));
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос ёғ номи танланг!", saveSays(a));
        Plant.click(a, R.id.btn_yoq_olish);
        assertEquals(2, rows());        // Яшил эмаль has no remainder: 2 fields
        Plant.pick("Қора эмаль");
        assertEquals("Илтимос ёғ миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.edt_yog_vazni);
        Plant.keypad("4");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputAsksForEachChoiceInTurnAndRefusesANetWeightBelowZero() {
        Activity a = open(Boyash_bolimi.class, R.id.btn_mahsulot, Boyash_mahsulot.class);
        // The bunker and output-screw buttons both refuse with the screw prompt until a screw is
        // picked, while the save itself asks for the amount first.
        assertEquals("Илтимос шуруп танланг!", says(a, R.id.btn_bunker_olish));
        assertEquals("Илтимос шуруп танланг!", says(a, R.id.btn_chiqadigan_shrup));
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("Шуруп оқ");
        // With the screw chosen, the amount field now asks for a bunker and the output-screw
        // button for a paint, so each choice waits on the one before.
        assertEquals("Илтимос бункер танланг!", says(a, R.id.edt_shrup_soni));
        assertEquals("Илтимос краска танланг!", says(a, R.id.btn_chiqadigan_shrup));
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.keypad("14");
        Plant.pick("Б-14");
        Plant.click(a, R.id.edt_shrup_soni);
        Dialog keypad = Plant.dialog();
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = -3.0", padSays("50"));    // 50 - tare 38 - remainder 15 < 0
        // After the refusal the keypad is still showing. btn_ortga is then pressed in it, leaving
        // no amount, so the save asks for the amount again.
        assertTrue(keypad.isShowing());
        Plant.click(Plant.dialog(), R.id.btn_ortga);
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.edt_shrup_soni);
        // 60 - 38 - 15 = 7 kg net, above zero, so the amount is taken and the save moves on to the
        // paint prompt.
        Plant.keypad("60");
        assertEquals("Илтимос краска танланг!", saveSays(a));
        Plant.click(a, R.id.btn_kraska);
        assertEquals(3, rows());        // 8_3 reads id~name~colour: Яшил эмаль too
        Plant.pick("Қора эмаль");
        assertEquals("Илтимос бўялиб чиқадиган шуруп турини танланг!", saveSays(a));
        Plant.click(a, R.id.btn_chiqadigan_shrup);
        Plant.pick("Шуруп қора");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertFalse(a.isFinishing());
    }
}
