/*
 * Runs two fosfat jobs, bunker emptying and output, each opened from Fosfat_bolimi. Before each
 * test, setUp serves DATA, logs in user 5 and adds operator 9 on liniya 7. Both tests fill their
 * screens and pick a shift, then call save, which picks the operator and confirms, and finally
 * check the posted fields.
 */
package com.valmera.gold_valley_zavod.fosfat;

import android.app.Activity;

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
import static com.valmera.gold_valley_zavod.Plant.saved;

/** The fosfat jobs, each opened from the section menu and saved against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FosfatJobsTest {

    /**
     * Bunker 20/1 leaves its section, screw and remainder empty and has tare 40. Bunker 5 (12/3)
     * belongs to section 6 with screw 3, remainder 120 and tare 45.
     */
    static final String DATA = "[shrups]\nid|name|gram\n3|М6 шуруп|4.5\n"
            + "[machines]\nid|name|bolim|shrup_id|qoldiq|qoshimcha\n61|Фосфат 1|6|3|80|5\n62|Фосфат 2|6|4|10|0\n"
            + "[bunkers]\nid|name|bolim|shrup_id|qoldiq|tarasi|vaqti\n5|12/3|6|3|120|45|08:30\n20|20/1||||40|\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "7");
    }

    /** Operator, then the save confirmed. */
    static void save(Activity a) {
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        Plant.confirmSave(a);
    }

    @Test
    public void emptiesABunkerIntoAMachine() {
        Activity a = open(Fosfat_bolimi.class, R.id.btn_bunker_qoyish, Fosfat_bunker_boshatish.class);
        bunker(a, R.id.btn_bunker_olish, "12/3");
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        Plant.click(a, R.id.btn_smena_1);
        save(a);
        // From bunker 12/3 the document carries machine 61, bunker 5, remainder 120 and screw 3,
        // then operator 9, shift 1 and an empty note, since none was typed.
        saved(a, "Фосфатизация", "66_1", "Бункер тўкиш", "5", "61", "5", "120", "3", "9", "1", "");
    }

    @Test
    public void recordsTheOutputWithDefectAndUsadka() {
        Activity a = open(Fosfat_bolimi.class, R.id.btn_mahsulot, Fosfat_mahsulot.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("М6 шуруп");
        // Picked by name, although 20/1 lists no section or screw.
        bunker(a, R.id.btn_bunker_olish, "20/1");
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("100");
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("1.5");
        Plant.click(a, R.id.check_tugadimi);
        Plant.click(a, R.id.btn_smena_2);
        // brutto 100 - tare 40 = 60 kg net; the machine's 80 kg less 60 and the 1.5 kg defect leaves 18.5
        save(a);
        // Remainder 80 comes from the Фосфат 1 machine row, and bunker 20 and gross 100 follow.
        // The "1" before 18.5 goes with the ticked check_tugadimi.
        saved(a, "Фосфатизация", "66_2", "Махсулот чиқариш", "5", "61", "3", "80", "20", "100", "9", "60", "2", "1.5", "1", "18.5");
    }
}
