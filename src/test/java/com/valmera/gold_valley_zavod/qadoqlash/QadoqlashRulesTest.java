/*
 * Checks the order in which the two packing screens refuse to act. Each test serves
 * QadoqlashJobsTest.DATA plus one extra bunker and one extra shrup, logs in user 5 and registers
 * operators on two different liniya values. It then taps save and fields before each choice and
 * asserts the message shown. rows() counts the lists opened along the way, to show which records
 * and operators appear. Each test ends with the activity still open.
 */
package com.valmera.gold_valley_zavod.qadoqlash;

import android.app.Activity;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.qadoqlash.bunker_boshatish.Qadoqlash_bunker_boshatish;
import com.valmera.gold_valley_zavod.qadoqlash.mahsulot.Qadoqlash_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.rows;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the packing jobs rest on: what each step and save asks for first, and which list records are read. */
@RunWith(RobolectricTestRunner.class)
public class QadoqlashRulesTest {

    @Before
    public void setUp() throws Exception {
        // The appended [bunkers] and [shrups] sections bring their own shorter headers. The extra
        // bunker Қ-31 is found by typing 31; the extra shrup leaves out the qoshimcha column.
        Plant.serve(QadoqlashJobsTest.DATA
                + "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id|sehi\n902|Қ-31|9|20|35|2024-03-02|82|2\n"
                + "[shrups]\nid|name|bolim|qoldiq\n83|Шуруп кўк|9|50\n");
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "10");
        // Operator 8 sits on liniya 9 while operator 7 is on 10. Two operators are registered, yet
        // the operator list is expected to show one.
        Plant.operator("8", "Соли", "2222", "9");
    }

    @Test
    public void bunkerEmptyingAsksForBunkerOperatorShiftInTurn() {
        Activity a = open(Qadoqlash_bolimi.class, R.id.btn_bunker_qoyish, Qadoqlash_bunker_boshatish.class);
        // With nothing chosen, the first refusal asks for a machine (станок), even though the
        // screen's first choice is a bunker.
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.keypad("31");
        Plant.pick("Қ-31");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        assertEquals(1, rows());        // operators of liniya 10 only
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        // No refused save closes the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputAsksForShrupBoxNormCountOperatorShiftInTurn() {
        Activity a = open(Qadoqlash_bolimi.class, R.id.btn_mahsulot, Qadoqlash_mahsulot.class);
        // Both the box button and the defect field refuse to act until a shrup is chosen.
        assertEquals("Илтимос шуруп танланг!", says(a, R.id.btn_karobka));
        assertEquals("Илтимос шуруп танланг!", says(a, R.id.txt_brak_kilo));
        // On the output screen, save with nothing chosen asks for the shrup amount. The operator
        // is only asked for once a count exists.
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.btn_shrup);
        assertEquals(1, rows());        // Шуруп кўк has no qoshimcha: 3 fields
        Plant.pick("Шуруп қора");
        // After the shrup is chosen, the norm, count and actual-remainder fields all still wait
        // for a box.
        assertEquals("Илтимос каробка танланг!", says(a, R.id.txt_karobka_norma));
        assertEquals("Илтимос каробка танланг!", says(a, R.id.edt_shrup_soni));
        assertEquals("Илтимос каробка танланг!", says(a, R.id.txt_xaqiqiy_qolgan_shrup));
        Plant.click(a, R.id.btn_karobka);
        Plant.pick("Каробка 5 кг");
        // A box alone is not enough for the count: the norm must be picked too.
        assertEquals("Илтимос каробка нормасини киритинг!", says(a, R.id.edt_shrup_soni));
        Plant.click(a, R.id.txt_karobka_norma);
        Plant.pick("5 кг");
        Plant.click(a, R.id.btn_karobka);
        Plant.pick("Каробка 2.5 кг");   // another box puts the norm back to 0
        assertEquals("Илтимос каробка нормасини киритинг!", says(a, R.id.edt_shrup_soni));
        Plant.click(a, R.id.txt_karobka_norma);
        Plant.pick("5 кг");
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("3");
        // 3 boxes at norm 5 give 15 in the total field.
        assertEquals("15", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        assertEquals(1, rows());        // operators of liniya 10 only
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertFalse(a.isFinishing());
    }
}
