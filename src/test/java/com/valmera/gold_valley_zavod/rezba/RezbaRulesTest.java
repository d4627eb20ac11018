/*
 * Pins the checks behind the Резба screens. setUp serves RezbaJobsTest.DATA plus three extra
 * machines and one bunker, each shaped to hit one rule, then logs in user 5 with operator 7. Tests
 * probe save order, keypad limits on brutto and defect, which machine records reach the busy list,
 * and what clearing a chosen bunker sends. Messages come from saveSays and keypadSays; sent fields
 * come from saved or Plant.document().
 */
package com.valmera.gold_valley_zavod.rezba;

import android.app.Activity;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.rezba.bunker_qoshish.Rezba_bunker_qoshish;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_qoyish_oyna;
import com.valmera.gold_valley_zavod.rezba.mahsulot.Rezba_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.rezba.stanok_boshatish.Rezba_stanok_boshatish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.keypadSays;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.rows;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.saved;
import static com.valmera.gold_valley_zavod.rezba.RezbaJobsTest.DATA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the Резба jobs rest on: save checks, amount checks, the bunker resets, the busy-machine list. */
@RunWith(RobolectricTestRunner.class)
public class RezbaRulesTest {

    @Before
    public void setUp() throws Exception {
        // Резба 3 is busy without a bunker; Резба 4 has 11 fields (no konstanta); Резба 5 only 10
        // (its bunker, of another section, has no time).
        Plant.serve(DATA + "[machines]\nid|name|bolim|qoldiq|shrup_id|bunker_id|konstanta\n33|Резба 3|3|80|301||0\n"
                + "[machines]\nid|name|bolim|qoldiq|shrup_id|bunker_id\n34|Резба 4|3|60|301|313\n35|Резба 5|3|60|301|316\n"
                + "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti\n316|Б-16|9|1|1|\n");
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "4");
    }

    /**
     * Reads a view's shown text by id, so tests can compare formatted values such as grouped
     * grams.
     */
    private static String text(Activity a, int id) {
        return Plant.text(a.findViewById(id));
    }

    @Test
    public void outputSaveChecksMachineBunkerOperatorAmountShiftInOrder() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_mahsulot, Rezba_mahsulot_chiqarish.class);
        // Each save is refused with the next missing item: machine, then a bunker on that machine,
        // then operator, amount and shift.
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 3");
        // Резба 3 has an empty bunker_id, so it can be chosen but the save is refused.
        assertEquals("Станоқда бункер ўрнатилмаган!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 2");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("100");
        assertEquals("Илтимос смена танланг!", saveSays(a));
    }

    @Test
    public void outputNetMustBePositiveAndWithinMachineRemainderPlusKonstantaAndDefectWithinNet() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_mahsulot, Rezba_mahsulot_chiqarish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 2"); // 150 kg left, konstanta 5; its bunker: 20 kg in, tare 18
        // The limit is machine remainder plus konstanta: 150 + 5 = 155 kg net. Typing 194 gives
        // 194 − 18 tare − 20 in the bunker = 156, one over.
        assertEquals("Киритилган шуруп миқдори станок қолдиғидан ортиқ!", keypadSays(a, R.id.edt_shrup_soni, "194"));
        // 38 − 18 − 20 = 0, and a zero net is refused with the computed weight in the message.
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", keypadSays(a, R.id.edt_shrup_soni, "38"));
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("193");
        // 193 gives exactly 155, the largest net accepted.
        assertEquals("155", text(a, R.id.txt_jami_hajmi));
        // The defect is in grams and the net in kg. 155001 g exceeds 155 kg; 155000 g equals it,
        // so it is accepted and shown with a grouping space.
        assertEquals("Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", keypadSays(a, R.id.txt_brak_kilo, "155001"));
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("155000");
        assertEquals("155 000", text(a, R.id.txt_brak_kilo));
        // Without konstanta the remainder alone is the limit; a new machine clears the amounts.
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 4"); // 60 kg left; its bunker Б-13: empty, tare 17
        // Choosing another machine resets brutto, net and defect to zero.
        assertEquals(Arrays.asList("0", "0", "0"), Arrays.asList(text(a, R.id.edt_shrup_soni), text(a, R.id.txt_jami_hajmi), text(a, R.id.txt_brak_kilo)));
        // Резба 4 has no konstanta and an empty Б-13 with tare 17, so 78 − 17 − 0 = 61 exceeds its
        // 60 kg.
        assertEquals("Киритилган шуруп миқдори станок қолдиғидан ортиқ!", keypadSays(a, R.id.edt_shrup_soni, "78"));
    }

    @Test
    public void busyMachineListSkipsRecordsOfFewerThanElevenFields() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_stanok_boshatish, Rezba_stanok_boshatish.class);
        Plant.click(a, R.id.btn_stanok);
        // Резба 1 is left out for its empty fields and Резба 5 for its short record.
        assertEquals(3, rows()); // Резба 2, 3 and 4
        Plant.pick("Резба 4");
        // Picking a machine fills its bunker name from bunker_id 313.
        assertEquals("Б-13", text(a, R.id.txt_bunker));
    }

    @Test
    public void tippingTargetDefaultsToTheSourceBunkerAndClearRestoresIt() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_bunker_qoyish, Rezba_bunker_qoyish_oyna.class);
        // The message names the machine although nothing has been picked yet.
        assertEquals("Илтимос станок танланг!", saveSays(a)); // no bunker yet
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.keypad("11"); // 3_1_1 by name
        Plant.pick("Б-11");
        // Picking the source bunker also sets it as the target.
        assertEquals("Б-11", text(a, R.id.txt_bunker_yangi));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 1");
        Plant.bunker(a, R.id.btn_bunker_yangi, "Б-13");
        Plant.click(a, R.id.btn_bunker_clear);
        // Clearing the target restores the source rather than leaving the field empty.
        assertEquals("Б-11", text(a, R.id.txt_bunker_yangi));
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        Plant.click(a, R.id.btn_smena_2);
        Plant.confirmSave(a);
        // Field 5 of the document is the target bunker id, so the cleared target goes out as the
        // source 311.
        assertEquals("311", Plant.document().fields.get(5));
    }

    @Test
    public void clearingTheAddedBunkerSendsNoNewBunker() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_bunker_qoshish, Rezba_bunker_qoshish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 2");
        Plant.click(a, R.id.btn_bunker_yangi);
        Plant.keypad("11");
        Plant.pick("Б-11");
        Plant.click(a, R.id.btn_bunker_clear);
        RezbaJobsTest.save(a, R.id.btn_smena_1, "");
        // With the added bunker cleared, its id, remainder and seh go out as empty fields. The
        // readable text leaves out its name.
        PlantServer.Document d = saved(a, "Резба", "33_5", "Бункер қўшиш", "1", "5", "32", "150", "301", "312", "20", "", "", "7", "", "");
        assertFalse(d.malumot, d.malumot.contains("Б-11"));
    }
}
