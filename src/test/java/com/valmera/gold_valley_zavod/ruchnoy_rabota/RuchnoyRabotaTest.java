/*
 * Walks the three Ручная сборка jobs reached from RuchnoyRabotaActivity: bunker tipping, machine
 * freeing and output. Each job is run first on the working path, then through the order of its
 * refusals. setUp serves DATA, logs in user 5 and registers operator 7 on liniya 8 and operator 8
 * on liniya 2; only the first shows in the operator list. Each working-path test ends with saved
 * checking the section, job code, title and ordered fields. The last test serves different data to
 * show short or empty records dropping out of the lists.
 */
package com.valmera.gold_valley_zavod.ruchnoy_rabota;

import android.app.Activity;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.boshatish.RuchnoyStanokBoshatish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.bunker_tokish.RuchnoyBunkerTokish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.mahsulot.RuchnoyMahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.keypadSays;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.rows;
import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.saved;
import static com.valmera.gold_valley_zavod.Plant.says;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RuchnoyRabotaTest {

    /**
     * Machines Қўл 1 and Қўл 2 and bunkers 12/1 and 12/2 have bolim 12; Пресс 1 and 11/1 have
     * bolim 1. Bunker 12/1 holds 40 kg on a tare of 8. 12/2 has no shrup, and the list test relies
     * on that.
     */
    static final String DATA = "[machines]\nid|name|bolim|shrup_id|qoldiq\n121|Қўл 1|12|3|100\n122|Қўл 2|12||\n11|Пресс 1|1|3|9\n"
            + "[shrups]\nid|name\n3|Шуруп 4x16\n"
            + "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id\n1201|12/1|12|40|8|08:00|3\n1202|12/2|12|5|8|09:00|\n1101|11/1|1|7|8|09:00|3\n"
            + "[bushings]\nid|name|qoldiq\n1|Втулка М6|30\n[nuts]\nid|name|qoldiq\n2|Гайка М6|20\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "8");
        Plant.operator("8", "Сора", "2222", "2");
    }

    @Test
    public void bunkerTokish() {
        Activity a = open(RuchnoyRabotaActivity.class, R.id.btn_bunker_qoyish, RuchnoyBunkerTokish.class);
        // The shift can be pressed before any other choice.
        Plant.click(a, R.id.btn_smena_1);
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_stanok);   Plant.pick("Қўл 1");
        Plant.click(a, R.id.btn_bunker_olish); Plant.keypad("12/1"); Plant.pick("12/1");
        // Picking the bunker fills the shrup name from its shrup_id 3.
        assertEquals("Шуруп 4x16", Plant.text(a, R.id.txt_shrup));
        Plant.confirmSave(a);
        // Fields: user 5, machine 121, bunker 1201 with its 40 kg, shrup 3, operator 7, shift 1,
        // and a note of a single space.
        saved(a, "Ручная сборка", "120_1", "Бункер тўкиш", "5", "121", "1201", "40", "3", "7", "1", " ");
    }

    @Test
    public void stanokBoshatish() {
        Activity a = open(RuchnoyRabotaActivity.class, R.id.btn_stanok_boshatish, RuchnoyStanokBoshatish.class);
        Plant.click(a, R.id.btn_stanok);  Plant.pick("Қўл 1");
        Plant.click(a, R.id.btn_shrup);   Plant.pick("Шуруп 4x16");
        Plant.click(a, R.id.btn_vtulka);  Plant.pick("Втулка М6");
        Plant.click(a, R.id.txt_vtulka_kilo); Plant.keypad("2.5");
        Plant.click(a, R.id.txt_vtulka_brak_kilo); Plant.keypad("0.5");
        Plant.click(a, R.id.btn_gayka);   Plant.pick("Гайка М6");
        Plant.click(a, R.id.txt_gayka_kilo); Plant.keypad("1");
        // The difference field shows 103.5 once the bushing and nut amounts are in. The same value
        // is sent among the fields.
        assertEquals("103.5", Plant.text(a, R.id.txt_orasidagi_farq));
        Plant.click(a, R.id.check_tugadimi);
        Plant.save(a, R.id.btn_smena_2);
        // The fields carry the machine's 100 kg and shrup 3, then bushing 1 with 2.5 and 0.5 and
        // nut 2 with 1. Near the end come operator 7, the shown 103.5 and shift 2.
        saved(a, "Ручная сборка", "120_3", "Станок бўшатиш",
                "5", "121", "100", "3", "1", "2.5", "0.5", "2", "1", "", "1", "7", "103.5", "2");
    }

    @Test
    public void mahsulot() {
        Activity a = open(RuchnoyRabotaActivity.class, R.id.btn_mahsulot, RuchnoyMahsulot.class);
        Plant.click(a, R.id.btn_stanok);  Plant.pick("Қўл 1");
        Plant.click(a, R.id.btn_shrup);   Plant.pick("Шуруп 4x16");
        bunker(a, R.id.btn_bunker_olish, "12/1");
        Plant.click(a, R.id.edt_shrup_soni); Plant.keypad("60");
        Plant.click(a, R.id.txt_brak_kilo);  Plant.keypad("0.5");
        // Net = 60 brutto − 8 tare − 40 already in 12/1 = 12 kg.
        assertEquals("12", Plant.text(a, R.id.txt_jami_hajmi));
        // Shown remainder = the machine's 100 − 12 net − 0.5 defect = 87.5.
        assertEquals("87.5", Plant.text(a, R.id.txt_qolgan_shrup));
        Plant.save(a, R.id.btn_smena_3);
        // The last field, 88.0, is 100 − 12 without the defect. The defect 0.5 and the net 12
        // travel as separate fields.
        saved(a, "Ручная сборка", "120_2", "Махсулот чиқариш",
                "5", "121", "100", "3", "0", "1201", "40", "60", "7", "0.5", "12", "3", "88.0");
    }

    @Test
    public void bunkerTokishSaveChecksInOrder() {
        Activity a = open(RuchnoyRabotaActivity.class, R.id.btn_bunker_qoyish, RuchnoyBunkerTokish.class);
        // Tipping's first refusal names the bunker, while the other two jobs start with the
        // machine.
        assertEquals("Илтимос бункер танланг!", saveSays(a));
        bunker(a, R.id.btn_bunker_olish, "12/1");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        // Operator 8 is on liniya 2, so only Вали is listed.
        assertEquals(1, rows());
        Plant.pick("Вали");
        assertEquals("Илтимос станок танланг!", saveSays(a));
        // Қўл 2 has an empty shrup and remainder, yet it is listed and accepted for tipping.
        Plant.click(a, R.id.btn_stanok); Plant.pick("Қўл 2");
        assertEquals("Илтимос смена танланг!", saveSays(a));
    }

    @Test
    public void mahsulotChecksItsWeightsAndSave() {
        Activity a = open(RuchnoyRabotaActivity.class, R.id.btn_mahsulot, RuchnoyMahsulot.class);
        // Tapping the amount before a shrup is refused, while save starts its checks with the
        // machine.
        assertEquals("Илтимос шруп танланг!", says(a, R.id.edt_shrup_soni));
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Қўл 1");
        assertEquals("Илтимос шруп танланг!", saveSays(a));
        Plant.click(a, R.id.btn_shrup); Plant.pick("Шуруп 4x16");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        // performClick is used directly so the animation on the bunker button and the snackbar can
        // be checked. With no bunker picked, the amount field points the user to the bunker
        // button.
        a.findViewById(R.id.edt_shrup_soni).performClick();
        assertNotNull(a.findViewById(R.id.btn_bunker_olish).getAnimation());
        assertEquals("Илтимос бункер танланг!", Plant.snackbar(a));
        Plant.click(a, R.id.btn_bunker_olish); Plant.keypad("12/1"); Plant.pick("12/1");
        // 48 − 8 − 40 = 0 net is refused; typing 50 instead leaves 2 kg.
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", keypadSays(a, R.id.edt_shrup_soni, "48"));
        Plant.click(a, R.id.edt_shrup_soni); Plant.keypad("50");
        // On this screen the defect is in kg: 3 exceeds the 2 kg net.
        assertEquals("Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", keypadSays(a, R.id.txt_brak_kilo, "3"));
        assertEquals("Илтимос смена танланг!", saveSays(a));
    }

    @Test
    public void stanokBoshatishChecksInOrder() {
        Activity a = open(RuchnoyRabotaActivity.class, R.id.btn_stanok_boshatish, RuchnoyStanokBoshatish.class);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Қўл 1");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        // Either a nut or a bushing passes this check, after which its amount is needed.
        assertEquals("Илтимос гайка ёки втулка танланг!", saveSays(a));
        Plant.click(a, R.id.btn_gayka); Plant.pick("Гайка М6");
        assertEquals("Илтимос втулка ёки гайка миқдорини киритинг!", saveSays(a));
        // The nut amount still waits for a shrup, even though the save checks did not ask for one.
        assertEquals("Илтимос шруп танланг!", says(a, R.id.txt_gayka_kilo));
        Plant.click(a, R.id.btn_shrup); Plant.pick("Шуруп 4x16");
        Plant.click(a, R.id.txt_gayka_kilo); Plant.keypad("4");
        assertEquals("Илтимос смена танланг!", saveSays(a));
    }

    @Test
    public void listsSkipEmptyAndShortRecords() throws Exception {
        // Keeps everything from [shrups] on, but replaces the machines with one three-field record
        // of bolim 1.
        Plant.serve("[machines]\nid|name|bolim\n11|Пресс 1|1\n" + DATA.substring(DATA.indexOf("[shrups]")));
        Activity a = open(RuchnoyRabotaActivity.class, R.id.btn_bunker_qoyish, RuchnoyBunkerTokish.class);
        Plant.click(a, R.id.btn_stanok);
        // No machine qualifies, so the list is empty. Its dialog is closed with btn_ortga before
        // the next list opens.
        assertEquals(0, rows());
        Plant.click(Plant.dialog(), R.id.btn_ortga);
        // 12/2 has no shrup: its record ends in empty fields and comes short
        Plant.click(a, R.id.btn_bunker_olish); Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        // Only 12/1 is listed, and the total line sums its 40 kg alone.
        assertEquals(1, rows());
        assertTrue(Plant.text(Plant.dialog().getWindow().getDecorView()).contains("Жами шруп: 40 кг"));
    }
}
