/*
 * Checks the rules the press jobs rest on: the order of the save checks, what happens to a bunker
 * when the machine changes, the keypad limits, and how machine lists handle short or empty
 * replies. It keeps the server returned in setUp to confirm that refused saves stored no document.
 * Other tests serve altered copies of PressJobsTest.DATA, either by appending another machines
 * section or by replacing text in it.
 */
package com.valmera.gold_valley_zavod.press;

import android.app.Activity;
import android.app.Dialog;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.press.mahsulot.Press_mahsulot_oyna;
import com.valmera.gold_valley_zavod.press.sim_qaytarish.Press_sim_qaytarish;
import com.valmera.gold_valley_zavod.press.sim_qoyish.Press_sim_qoyish;
import com.valmera.gold_valley_zavod.press.sim_sarfi.Press_sim_sarfi;
import com.valmera.gold_valley_zavod.press.stanok_boshatish.Press_stanok_boshatish_oyna;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.rows;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.press.PressJobsTest.DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules the press jobs rest on: the save checks, the keypads' limits, the list replies. */
@RunWith(RobolectricTestRunner.class)
public class PressRulesTest {

    /**
     * Set only in setUp; a test that calls Plant.serve again does not update it.
     */
    PlantServer server;

    @Before
    public void setUp() throws Exception {
        server = Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "2");
    }

    /** Plant.padSays, the keypad still up after it. */
    static String padSays(String number) {
        // Taken before typing so the same dialog can be checked afterwards.
        Dialog pad = Plant.dialog();
        String s = Plant.padSays(number);
        // A refused number leaves the keypad open, whereas in FosfatRulesTest an accepted number
        // closes it.
        assertTrue(pad.isShowing());
        return s;
    }

    @Test
    public void saveChecksMachineOperatorDestinationAmountShiftInTurn() {
        Activity a = open(Press_bolimi.class, R.id.btn_sim_qaytarish, Press_sim_qaytarish.class);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        // Before the amount, the job wants to know where the wire is returned to, and picking a
        // radio button clears that check.
        assertEquals("Илтимос сим қаерга қайтмоқдалигини танланг!", saveSays(a));
        Plant.click(a, R.id.radio_ombor);
        assertEquals("Илтимос сим миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.edt_qolgan_sim);
        Plant.keypad("30");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        // None of the refused saves reached the server.
        assertTrue(server.documents().isEmpty());
    }

    @Test
    public void aMachineWithAnotherShrupDropsTheBunkerPickedForTheOldOne() throws Exception {
        // Пресс 3 uses shrup 6, while bunker 12/3 holds shrup 5.
        Plant.serve(DATA + "[machines]\nid|name|bolim|shrup_id|sim_id\n13|Пресс 3|1|6|3\n");
        Activity a = open(Press_bolimi.class, R.id.btn_sim_qoyish, Press_sim_qoyish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 1");
        Plant.bunker(a, R.id.btn_bunker, "12/3");
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 3");
        Plant.click(a, R.id.edt_miqdori);
        Plant.keypad("250");
        PressJobsTest.operatorAndShift(a);
        Plant.confirmSave(a);
        // The document is saved with shrup 6 and bunker 0, because the bunker picked for Пресс 1
        // was dropped when the machine changed.
        Plant.saved(a, "Пресс", "11_1", "Сим қўйиш", "1", "5", "13", "3", "6", "0", "7", "250", "");
    }

    @Test
    public void keypadsRefuseANetAtOrBelowZeroAndMorePiecesThanTheWireMakes() {
        Activity a = open(Press_bolimi.class, R.id.btn_mahsulot, Press_mahsulot_oyna.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.bunker(a, R.id.btn_bunker_olish, "12/3");
        Plant.click(a, R.id.edt_shrup_soni);
        // Bunker 12/3 has a 20 kg tare, so a gross of 15 gives a net of −5 and is refused, and the
        // field stays empty.
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = -5.0", padSays("15"));
        assertEquals("", Plant.text(a.findViewById(R.id.edt_shrup_soni)).trim());

        // 379.5 kg of wire left at 9.5 g a piece make 39 947 pieces.
        Activity s = open(Press_bolimi.class, R.id.btn_sim_sarfi, Press_sim_sarfi.class);
        Plant.click(s, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(s, R.id.edt_shrup_soni);
        // 379.5 / 0.0095 ≈ 39 947.4, so the norm is 39 947 and 39 948 is refused; the norm is
        // shown with a space between the thousands.
        assertEquals("Киритилган шуруп миқдори нормадан ортиқ!\nНорма миқдори 39 947", padSays("39948"));
    }

    @Test
    public void listsSkipEmptyAndShortRecords() throws Exception {
        // A free machine without wire answers a record too short to list.
        Plant.serve(DATA + "[machines]\nid|name|bolim|shrup_id\n13|Пресс 3|1|5\n");
        Activity a = open(Press_bolimi.class, R.id.btn_sim_qoyish, Press_sim_qoyish.class);
        Plant.click(a, R.id.btn_stanok);
        // Only Пресс 1 is listed.
        assertEquals(1, rows());

        // No free machine at all: the reply "0^" opens an empty picker.
        Plant.serve(DATA.replace("11|Пресс 1|1|5|3|", "11|Пресс 1|1|5|3|100"));
        Plant.click(a, R.id.btn_stanok);
        assertEquals(0, rows());

        // A busy machine with no piece count answers a record one field short: it is still listed.
        Plant.serve(DATA.replace("|9000|", "||"));
        Activity s = open(Press_bolimi.class, R.id.btn_stanok_boshatish, Press_stanok_boshatish_oyna.class);
        Plant.click(s, R.id.btn_stanok);
        // Machine 12 shows up even with its piece count emptied.
        assertEquals(1, rows());
    }
}
