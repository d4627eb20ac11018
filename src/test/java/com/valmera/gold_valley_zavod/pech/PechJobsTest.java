/*
 * Runs the furnace section's three jobs end to end from Pech_bolimi and checks each saved
 * document: Pech_yog_siqish, bunker emptying and product output. DATA is shared with
 * PechRulesTest. In it, Б-12 holds 120 kg of bolt 7 with a 30 kg tare and seh 01, Б-15 is empty
 * with a 25 kg tare, and furnace 41 holds 200 kg with an allowance of 10.
 */
package com.valmera.gold_valley_zavod.pech;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.pech.bunker_boshatish.Pech_bunker_boshatish;
import com.valmera.gold_valley_zavod.pech.mahsulot.Pech_mahsulot_chiqarish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saved;

@RunWith(RobolectricTestRunner.class)
public class PechJobsTest {

    static final String DATA = "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id|seh\n"
            + "1|Б-12|4|120|30|08:10|7|01\n2|Б-15|4||25|||\n"
            + "[shrups]\nid|name\n7|М8 болт\n"
            + "[machines]\nid|name|bolim|shrup_id|qoldiq|konstanta\n41|Печ 1|4|7|200|10\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "5");
    }

    @Test
    public void yogSiqish() {
        Pech_yog_siqish a = open(Pech_bolimi.class, R.id.btn_yog_siqish, Pech_yog_siqish.class);
        bunker(a, R.id.btn_bunker_olish, "Б-12");
        bunker(a, R.id.btn_bunker_yangi, "Б-15");
        Plant.click(a, R.id.edt_shrup_soni); Plant.keypad("125");   // net 100: less the new bunker's tare
        Plant.click(a, R.id.txt_brak_kilo); Plant.keypad("2");
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_1);
        Plant.confirmSave(a);
        // The saved values include source bunker 1 with its 120 kg, bolt 7, new bunker 2, net 100,
        // shift 1, defect 2, operator 9 and an empty note.
        saved(a, "Печ", "44_1", "Центрифуга", "5", "1", "120", "7", "2", "100", "1", "2", "9", "");
    }

    @Test
    public void bunkerBoshatish() {
        Pech_bunker_boshatish a = open(Pech_bolimi.class, R.id.btn_bunker_qoyish, Pech_bunker_boshatish.class);
        Plant.click(a, R.id.btn_bunker_olish); Plant.keypad("12"); Plant.pick("Б-12");   // by its name
        Plant.click(a, R.id.btn_stanok); Plant.pick("Печ 1");
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_2);
        Plant.confirmSave(a);
        // The source bunker's seh 01 from DATA is saved along with its 120 kg and shift 2.
        saved(a, "Печ", "44_2", "Бункер тўкиш", "5", "41", "1", "120", "7", "9", "01", "2", "");
    }

    @Test
    public void mahsulotChiqarish() {
        Pech_mahsulot_chiqarish a = open(Pech_bolimi.class, R.id.btn_mahsulot, Pech_mahsulot_chiqarish.class);
        Plant.click(a, R.id.btn_stanok); Plant.pick("Печ 1");
        Plant.click(a, R.id.btn_shrup); Plant.pick("М8 болт");
        bunker(a, R.id.btn_bunker_olish, "Б-15");
        Plant.click(a, R.id.edt_shrup_soni); Plant.keypad("125");   // net 100
        Plant.click(a, R.id.txt_brak_kilo); Plant.keypad("2");      // remainder 200 - 100 - 2
        // A ticked box is saved as 1 in the document, while GalvanikaJobsTest saves 0 when the box
        // is left unticked.
        Plant.click(a, R.id.check_tugadimi);
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_3);
        Plant.confirmSave(a);
        // The saved values include gross 125, net 100, defect 2 and the remainder 200 − 100 − 2 =
        // 98.0.
        saved(a, "Печ", "44_3", "Махсулот чиқариш", "5", "41", "7", "200", "2", "125", "9", "100", "3", "2", "1", "98.0");
    }
}
