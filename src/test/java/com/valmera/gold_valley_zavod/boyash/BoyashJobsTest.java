/*
 * Runs the three jobs of the painting section, each opened from Boyash_bolimi: emptying a bunker,
 * pouring paint and recording painted output. Before every test, setUp serves DATA, logs in user 5
 * and adds operator Вали on liniya 9. Each test fills its screen, saves through a shift button and
 * checks the posted document's fields, and two of them also check its malumot text. DATA has
 * package access, and BoyashRulesTest builds on it.
 */
package com.valmera.gold_valley_zavod.boyash;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.boyash.bunker_boshatish.Boyash_bunker_boshatish;
import com.valmera.gold_valley_zavod.boyash.kraska_quyish.Boyash_kraska_quyish;
import com.valmera.gold_valley_zavod.boyash.mahsulot.Boyash_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The painting section's jobs, each opened from Boyash_bolimi and saved against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoyashJobsTest {

    /**
     * Bunker Б-12/1 carries remainder 250 and tare 40, and Б-14 remainder 15 and tare 38. Both
     * refer to Шуруп оқ (81), whose remainder is 500.
     */
    static final String DATA = "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id|sehi\n"
            + "801|Б-12/1|8|250|40|2024-03-01 08:10|81|4\n802|Б-14|8|15|38|2024-03-01 09:30|81|4\n"
            + "[shrups]\nid|name|bolim|qoldiq|kraska_id\n81|Шуруп оқ|8|500|\n82|Шуруп қора|9|0|1\n"
            + "[paints]\nid|name|rangi|qoldiq\n1|Қора эмаль|қора|120\n2|Оқ эмаль|оқ|80\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "9");
    }

    @Test
    public void emptiesABunkerFoundByName() {
        Activity a = open(Boyash_bolimi.class, R.id.btn_bunker_qoyish, Boyash_bunker_boshatish.class);
        Plant.click(a, R.id.btn_bunker_olish);
        // The bunker is found by typing part of its name, 12/1, on the keypad before the matching
        // row is picked.
        Plant.keypad("12/1");
        Plant.pick("Б-12/1");
        ((EditText) a.findViewById(R.id.edt_izox)).setText("тоза");
        Plant.save(a, R.id.btn_smena_1);
        // The fields come from the Б-12/1 row: id 801, remainder 250, screw 81 and sehi 4, with
        // operator 7, shift 1 and the note.
        PlantServer.Document d = saved(a, "Бўяш", "88_1", "Бункер тўкиш", "5", "801", "250", "81", "7", "1", "4", "тоза");
        assertTrue(d.malumot.startsWith("Бункер -> Б-12/1\nҚолдиғи -> 250 кг\nТараси -> 40 кг\nШуруп -> Шуруп оқ\n"));
    }

    @Test
    public void poursPaint() {
        Activity a = open(Boyash_bolimi.class, R.id.btn_kraska_quyish, Boyash_kraska_quyish.class);
        Plant.click(a, R.id.btn_yoq_olish);
        Plant.pick("Оқ эмаль");
        Plant.click(a, R.id.edt_yog_vazni);
        Plant.keypad("12.5");
        ((EditText) a.findViewById(R.id.edt_izox)).setText("янги");
        Plant.save(a, R.id.btn_smena_2);
        // Paint pouring posts the same 10_3 code as the oil screens, with section 8, machine "0"
        // and paint id 2 for Оқ эмаль.
        PlantServer.Document d = saved(a, "Бўяш", "10_3", "Краска қуйиш", "8", "1091", "5", "0", "2", "7", "12.5", "2", "янги");
        assertEquals("Краска -> Оқ эмаль\nМиқдори -> 12.5 литр\nСмена -> 2\nОператор -> Вали\nИзох -> янги", d.malumot);
    }

    @Test
    public void recordsPaintedOutput() {
        Activity a = open(Boyash_bolimi.class, R.id.btn_mahsulot, Boyash_mahsulot.class);
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("Шуруп оқ");
        Plant.bunker(a, R.id.btn_bunker_olish, "Б-14");
        Plant.click(a, R.id.btn_kraska);
        Plant.pick("Қора эмаль");
        Plant.click(a, R.id.btn_chiqadigan_shrup);
        Plant.pick("Шуруп қора");
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("153");            // gross 153 - tare 38 - remainder 15 = 100 net
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("3");              // 500 - 100 - 3 = 397 left
        ((CheckBox) a.findViewById(R.id.check_tugadimi)).setChecked(true);
        Plant.save(a, R.id.btn_smena_3);
        // 802 is Б-14 and 82 the output screw Шуруп қора. The last field, the screw's remainder,
        // is expected as a decimal, 397.0, unlike the other numbers.
        PlantServer.Document d = saved(a, "Бўяш", "88_2", "Махсулот чиқариш",
                "5", "1", "81", "500", "802", "153", "7", "100", "3", "3", "1", "82", "397.0");
    }
}
