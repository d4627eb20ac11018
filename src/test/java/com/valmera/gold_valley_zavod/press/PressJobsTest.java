/*
 * Runs the press section's eight jobs end to end from Press_bolimi and checks the values of each
 * saved document. For three of the jobs it also checks a line of the document's text. Machine 12,
 * which is loaded, is the one most jobs act on. Machine 11 has no wire and takes the wire-placing
 * job. operatorAndShift fills in the operator and shift 1 for the jobs that need them and is
 * reused by PressRulesTest.
 */
package com.valmera.gold_valley_zavod.press;

import android.app.Activity;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.press.bunker_almashtr.Press_bunker_almashtirish;
import com.valmera.gold_valley_zavod.press.bunker_vazni.Bunker_vazni_ozgartirish;
import com.valmera.gold_valley_zavod.press.mahsulot.Press_mahsulot_oyna;
import com.valmera.gold_valley_zavod.press.sim_qaytarish.Press_sim_qaytarish;
import com.valmera.gold_valley_zavod.press.sim_qoshish.Press_sim_qoshish;
import com.valmera.gold_valley_zavod.press.sim_qoyish.Press_sim_qoyish;
import com.valmera.gold_valley_zavod.press.sim_sarfi.Press_sim_sarfi;
import com.valmera.gold_valley_zavod.press.stanok_boshatish.Press_stanok_boshatish_oyna;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saved;
import static org.junit.Assert.assertTrue;

/** The press section's jobs, each opened from the section menu and saved against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PressJobsTest {

    /** Machine 11 is free, 12 carries 500 kg of wire with bunker 7; bunkers 7 and 8 hold shrup 5. */
    static final String DATA = "[machines]\n"
            + "id|name|bolim|shrup_id|sim_id|sim_miqdori|sim_ishlatilgan|qoshimcha_kilo|bunker_id|shrup_soni|braklar_kilosi|otxod_kilosi\n"
            + "11|Пресс 1|1|5|3||||||\n"
            + "12|Пресс 2|1|5|3|500|120|0|7|9000|1.5|0.5\n"
            + "[wire]\nid|name|qoldiq\n3|Сим 6.5|2400\n"
            + "[shrups]\nid|name|gram\n5|Шруп 6x40|9.5\n"
            + "[bunkers]\nid|name|bolim|shrup_id|qoldiq|tarasi|vaqti\n"
            + "7|12/3|1|5|80|20|2024-05-01 08:00\n"
            + "8|12/4|1|5|45.5|22|2024-05-02 09:00\n";

    /**
     * The operator id is 7 here, so a "7" in a saved document can be the operator or bunker 7.
     * PressRulesTest's document, which has bunker 0, shows which position is which.
     */
    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "2");
    }

    /**
     * Picks operator Вали and then shift 1; both jobs in this file and PressRulesTest use it.
     */
    static void operatorAndShift(Activity a) {
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_1);
    }

    @Test
    public void simQoyish() {
        Activity a = open(Press_bolimi.class, R.id.btn_sim_qoyish, Press_sim_qoyish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 1");
        // Bunker 12/3 holds shrup 5, the same as machine 11, so it is accepted and saved as bunker
        // 7.
        Plant.bunker(a, R.id.btn_bunker, "12/3");
        Plant.click(a, R.id.edt_miqdori);
        Plant.keypad("250");
        operatorAndShift(a);
        Plant.confirmSave(a);
        saved(a, "Пресс", "11_1", "Сим қўйиш", "1", "5", "11", "3", "5", "7", "7", "250", "");
    }

    @Test
    public void mahsulot() {
        Activity a = open(Press_bolimi.class, R.id.btn_mahsulot, Press_mahsulot_oyna.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.bunker(a, R.id.btn_bunker_olish, "12/3");
        Plant.click(a, R.id.edt_shrup_soni);
        // Bunker 12/3 has a 20 kg tare, so a gross of 95.5 gives a net of 75.5, which is saved
        // after the gross and the bunker's 80 kg.
        Plant.keypad("95.5");
        operatorAndShift(a);
        Plant.confirmSave(a);
        PlantServer.Document d = saved(a, "Пресс", "11_9", "Махсулот чиқариш", "5", "12", "3", "5", "7", "80", "95.5", "75.5", "7", "1");
        // The document text carries the net line with the same 75.5.
        assertTrue(d.malumot, d.malumot.contains("Нетто -> 75.5 кг"));
    }

    @Test
    public void bunkerVazni() {
        Activity a = open(Press_bolimi.class, R.id.btn_bunker_vazni, Bunker_vazni_ozgartirish.class);
        Plant.click(a, R.id.btn_bunker_olish);
        // Typing part of the name filters the bunker list before picking; this job saves without
        // any operator being chosen.
        Plant.keypad("12/3");
        Plant.pick("12/3");
        Plant.click(a, R.id.edt_bunker_vazni);
        Plant.keypad("110");
        Plant.click(a, R.id.btn_smena_1);
        Plant.confirmSave(a);
        // The new gross of 110 less the 20 kg tare gives 90 kg against the recorded 80, which is
        // 10 kg more. Then 10 / 80 = +12.5%, and the next check finds that in the text.
        PlantServer.Document d = saved(a, "Пресс", "11_7", "Бункер вазнини ўзгартириш", "5", "7", "80", "20", "5", "90", "1", "");
        assertTrue(d.malumot, d.malumot.contains("Орасидаги фоиз -> +12.5% (10 кг)"));
    }

    @Test
    public void simQoshish() {
        Activity a = open(Press_bolimi.class, R.id.btn_sim_qoshish, Press_sim_qoshish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(a, R.id.edt_qolgan_sim);
        Plant.keypad("100");
        operatorAndShift(a);
        // This job, stanokBoshatish and bunkerAlmashtirish are saved by clicking btn_saqlash
        // rather than through Plant.confirmSave.
        Plant.click(a, R.id.btn_saqlash);
        saved(a, "Пресс", "11_5", "Сим қўшиш", "1", "5", "12", "3", "500", "5", "7", "80", "7", "100", "480");
    }

    @Test
    public void simQaytarish() {
        Activity a = open(Press_bolimi.class, R.id.btn_sim_qaytarish, Press_sim_qaytarish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(a, R.id.edt_qolgan_sim);
        Plant.keypad("30");
        // radio_brak is saved as the final "2".
        Plant.click(a, R.id.radio_brak);
        operatorAndShift(a);
        Plant.confirmSave(a);
        saved(a, "Пресс", "11_6", "Сим қайтариш", "1", "5", "12", "3", "500", "5", "7", "80", "7", "30", "350", "2");
    }

    @Test
    public void stanokBoshatish() {
        Activity a = open(Press_bolimi.class, R.id.btn_stanok_boshatish, Press_stanok_boshatish_oyna.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(a, R.id.edt_qolgan_sim);
        Plant.keypad("40");
        Plant.click(a, R.id.radio_xolostoy);
        operatorAndShift(a);
        Plant.click(a, R.id.btn_saqlash);
        // The machine's 9000 pieces and 120 kg already used are carried into the document along
        // with the 40 kg entered.
        saved(a, "Пресс", "11_3", "Станок бўшатиш", "1", "5", "12", "3", "500", "5", "7", "80", "9000", "7", "40", "460", "2", "120");
    }

    @Test
    public void bunkerAlmashtirish() {
        Activity a = open(Press_bolimi.class, R.id.btn_bunker_almashtirish, Press_bunker_almashtirish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(a, R.id.btn_bunker_yangi);
        Plant.keypad("12/4");
        Plant.pick("12/4");
        operatorAndShift(a);
        Plant.click(a, R.id.btn_saqlash);
        // Bunker 8 (12/4), with its 45.5 kg, is saved as the new bunker beside machine 12's bunker
        // 7; no weight is typed.
        saved(a, "Пресс", "11_4", "Бункер алмаштириш", "1", "5", "12", "3", "500", "5", "7", "80", "8", "45.5", "7", "");
    }

    @Test
    public void simSarfi() {
        Activity a = open(Press_bolimi.class, R.id.btn_sim_sarfi, Press_sim_sarfi.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(a, R.id.check_tugadimi);
        Plant.click(a, R.id.edt_qolgan_sim);
        Plant.keypad("375");
        Plant.click(a, R.id.radio_ombor);
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("800");
        Plant.click(a, R.id.txt_brak_kilo);
        // The defect and waste keypads take grams: 600 and 200 are saved as 0.6 and 0.2.
        Plant.keypad("600");
        Plant.click(a, R.id.txt_otxod_kilo);
        Plant.keypad("200");
        operatorAndShift(a);
        Plant.confirmSave(a);
        PlantServer.Document d = saved(a, "Пресс", "11_10", "Сим сарфи", "5", "12", "3", "500", "120", "9000", "1.5", "0.5", "5", "9.5",
                "800", "7", "0.6", "0.2", "371.7", "1", "375", "1", "7", "1");
        // The 375 kg entered is 3.3 kg more than the saved 371.7 kg, and 3.3 / 371.7 ≈ 0.89%,
        // which is shown rounded as +0.9%.
        assertTrue(d.malumot, d.malumot.contains("Орасидаги фарқ -> +0.9%\n(3.3 кг)"));
    }
}
