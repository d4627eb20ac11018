/*
 * Drives the two packing screens reached from Qadoqlash_bolimi through Robolectric. setUp serves
 * the DATA text, logs in user 5 and registers operator 7 on liniya 10. Each test then opens a
 * screen from its menu button and fills it through Plant's click, pick and keypad helpers. It
 * checks the saved document's ordered fields and, for the bunker job, its readable text.
 * QadoqlashRulesTest reuses DATA and appends its own records to it.
 */
package com.valmera.gold_valley_zavod.qadoqlash;

import android.app.Activity;
import android.widget.EditText;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.qadoqlash.bunker_boshatish.Qadoqlash_bunker_boshatish;
import com.valmera.gold_valley_zavod.qadoqlash.mahsulot.Qadoqlash_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saved;
import static org.junit.Assert.assertEquals;

/** The packing section's jobs (but the oil one), each opened from Qadoqlash_bolimi and saved against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QadoqlashJobsTest {

    /**
     * Each section starts with a bracketed name and a pipe-separated header row. Bunker 901 and
     * shrup 82 are the ones the tests pick. The norms are written 5 and 2,5, with a comma decimal,
     * so the output test can show the picked norm sent as 2.5.
     */
    static final String DATA = "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id|sehi\n"
            + "801|Б-12|8|250|40|2024-03-01 08:10|81|4\n901|Қ-3|9|180|35|2024-03-02 10:00|82|2\n"
            + "[shrups]\nid|name|bolim|qoldiq|qoshimcha\n82|Шуруп қора|9|300|0.2\n"
            + "[boxes]\nid|name|shrup_id|norma\n1|Каробка 5 кг|82|5\n2|Каробка 2.5 кг|82|2.5\n"
            + "[norms]\nid|name|shrup_id|miqdori\n1|5 кг|82|5\n2|2,5 кг|82|2,5\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "10");
    }

    @Test
    public void emptiesABunker() {
        Activity a = open(Qadoqlash_bolimi.class, R.id.btn_bunker_qoyish, Qadoqlash_bunker_boshatish.class);
        Plant.bunker(a, R.id.btn_bunker_olish, "Қ-3");
        ((EditText) a.findViewById(R.id.edt_izox)).setText("тоза");
        Plant.save(a, R.id.btn_smena_3);
        // Expected fields are, in order: user 5, bunker 901, its remainder 180, shrup 82, operator
        // 7, shift 3, the bunker's sehi 2 and the note. All of them come from DATA and the choices
        // above.
        PlantServer.Document d = saved(a, "Қадоқлаш", "99_1", "Бункер тўкиш", "5", "901", "180", "82", "7", "3", "2", "тоза");
        assertEquals("Бункер -> Қ-3\nҚолдиғи -> 180 кг\nТараси -> 35 кг\nШруп -> Шуруп қора\nСмена -> 3\nОператор -> Вали\nИзох -> тоза", d.malumot);
    }

    @Test
    public void packsBoxesByNorm() {
        Activity a = open(Qadoqlash_bolimi.class, R.id.btn_mahsulot, Qadoqlash_mahsulot.class);
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("Шуруп қора");
        Plant.click(a, R.id.btn_karobka);
        Plant.pick("Каробка 2.5 кг");
        Plant.click(a, R.id.txt_karobka_norma);
        Plant.pick("2,5 кг");
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("40");             // 40 boxes of 2.5 kg = 100 kg
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("5");              // 300 - 100 - 5 = 195 left
        // The remainder field updates as soon as the defect is typed, before any save.
        assertEquals("195", Plant.text(a.findViewById(R.id.txt_qolgan_shrup)));
        Plant.click(a, R.id.txt_xaqiqiy_qolgan_shrup);
        Plant.keypad("190");
        Plant.save(a, R.id.btn_smena_1);
        // The norm picked as "2,5 кг" goes out as 2.5, next to box 2. The fields also carry the
        // count 40, the computed 100 kg, the typed actual remainder 190, defect 5, operator 7 and
        // shift 1. The shown 195 is not among the fields.
        PlantServer.Document d = saved(a, "Қадоқлаш", "99_2", "Махсулот чиқариш",
                "5", "82", "300", "2", "2", "2.5", "40", "100", "190", "5", "7", "1");
    }
}
