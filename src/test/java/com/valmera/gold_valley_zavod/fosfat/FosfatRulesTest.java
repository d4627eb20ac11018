/*
 * Checks which choices the fosfat bunker-emptying and output screens require before they save, and
 * how the output screen turns a gross weight into net product. Each test opens a job from
 * Fosfat_bolimi and fills fields one at a time, and after each step it asserts the message that a
 * button or the save action gives. The order of those asserts is therefore the order of the
 * screens' checks. The last test serves altered data partway through to show how bunker lists deal
 * with records that are too short and with an empty reply.
 */
package com.valmera.gold_valley_zavod.fosfat;

import android.app.Activity;
import android.app.Dialog;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.fosfat.bunker_boshatish.Fosfat_bunker_boshatish;
import com.valmera.gold_valley_zavod.fosfat.mahsulot.Fosfat_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.padSays;
import static com.valmera.gold_valley_zavod.Plant.rows;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the fosfat jobs rest on: what each step needs first, the weight checks, the save checks. */
@RunWith(RobolectricTestRunner.class)
public class FosfatRulesTest {

    /**
     * Runs before every test, so each test starts from the shared fosfat data with user 5 logged
     * in and operator 9 registered; a test that needs other data calls Plant.serve again itself.
     */
    @Before
    public void setUp() throws Exception {
        Plant.serve(FosfatJobsTest.DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "7");
    }

    @Test
    public void bunkerEmptyingAsksForBunkerOperatorMachineAndShiftInTurn() {
        Activity a = open(Fosfat_bolimi.class, R.id.btn_bunker_qoyish, Fosfat_bunker_boshatish.class);
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_stanok));     // the machines are asked by the bunker's shrup: none without a bunker
        // Saving also reports the machine first, before any bunker or operator has been chosen.
        assertEquals("Илтимос станок танланг!", saveSays(a));
        // Picking bunker 12/3 clears that first check, and the operator is the next thing
        // reported.
        bunker(a, R.id.btn_bunker_olish, "12/3");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        // Once the operator is chosen, the machine check comes back, because the bunker now lets
        // the machines be listed.
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        // A refused save leaves the activity open every time.
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputNeedsMachineShrupBunkerAndAWeightTheMachineHolds() {
        Activity a = open(Fosfat_bolimi.class, R.id.btn_mahsulot, Fosfat_mahsulot.class);
        // The choices are chained: the shrup button needs a machine, the bunker button needs a
        // shrup, and the amount field needs a bunker.
        assertEquals("Илтимос станок танланг!", says(a, R.id.btn_shrup));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        assertEquals("Илтимос шуруп танланг!", says(a, R.id.btn_bunker_olish));
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("М6 шуруп");
        assertEquals("Илтимос бункер танланг!", says(a, R.id.edt_shrup_soni));
        bunker(a, R.id.btn_bunker_olish, "20/1");
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));

        // net = brutto - tare 40; refused above the machine's 80 kg plus its 5 kg allowance, and at 0 or less
        Plant.click(a, R.id.edt_shrup_soni);
        // The keypad dialog is held so the test can check that it closes after a weight is
        // accepted. Worked numbers: 126 − 40 = 86 is above 85 and is refused, 40 − 40 = 0 is
        // refused with the net shown, and 125 − 40 = 85 is accepted.
        Dialog keypad = Plant.dialog();
        assertEquals("Киритилган шуруп миқдори станок қолдиғидан ортиқ!", padSays("126"));
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", padSays("40"));
        padSays("125");
        assertFalse(keypad.isShowing());
        // The total shows the accepted net of 85, and the remainder 80 − 85 = −5 is allowed to go
        // negative.
        assertEquals("85", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        assertEquals("-5", Plant.text(a.findViewById(R.id.txt_qolgan_shrup)));
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("2");               // the defect comes off the remainder too
        // −5 − 2 = −7.
        assertEquals("-7", Plant.text(a.findViewById(R.id.txt_qolgan_shrup)));

        // With the weights set, the save check moves on to the operator and then to the shift.
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void bunkerRepliesSkipShortRecordsAndAnEmptyListStillOpens() throws Exception {
        // bunker 6's shrup is unknown: its record ends in an empty field and has too few fields
        Plant.serve(FosfatJobsTest.DATA + "6|13/1|6|99|70|45|09:00\n");
        Activity a = open(Fosfat_bolimi.class, R.id.btn_bunker_qoyish, Fosfat_bunker_boshatish.class);
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        // Only one bunker is listed, so the appended short record is dropped and the rest of the
        // list still loads.
        assertEquals(1, rows());
        assertEquals("Жами шруп: 120 кг", Plant.text(Plant.dialog().findViewById(R.id.txt_jami_kilo)));

        // Removing bunker 20/1's record leaves the output screen with no empty bunker to offer.
        Plant.serve(FosfatJobsTest.DATA.replace("20|20/1||||40|\n", ""));
        Activity m = open(Fosfat_bolimi.class, R.id.btn_mahsulot, Fosfat_mahsulot.class);
        Plant.click(m, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        Plant.click(m, R.id.btn_shrup);
        Plant.pick("М6 шуруп");
        Plant.click(m, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);   // no empty bunker: the answer is "0^"
        // The picker still opens, with zero rows, and does not fail.
        assertEquals(0, rows());
    }
}
