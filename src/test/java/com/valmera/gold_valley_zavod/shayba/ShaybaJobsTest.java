/*
 * Runs the three shayba jobs from Shayba_bolimi. setUp serves DATA, logs in user 5 and registers
 * operator 9. Each test fills its screen through the enter helper and Plant, then presses a shift.
 * save then picks the operator and confirms, and saved checks the job code and ordered fields.
 * Defects typed in grams reach the fields in kg.
 */
package com.valmera.gold_valley_zavod.shayba;

import android.app.Activity;
import android.widget.EditText;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.shayba.bunker_boshatish.Shayba_bunker_boshatish;
import com.valmera.gold_valley_zavod.shayba.mahsulot.Shayba_mahsulot;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_boshatish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.padSays;
import static com.valmera.gold_valley_zavod.Plant.saved;

/** The shayba jobs, each opened from the section menu and saved against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShaybaJobsTest {

    /**
     * Шайба 2 carries a negative remainder, −2.5, which is sent unchanged when it is freed. Bunker
     * 21/4 has an empty bolim yet is still picked in the output test.
     */
    static final String DATA = "[shrups]\nid|name|gram\n3|М6 шуруп|4.5\n"
            + "[machines]\nid|name|bolim|shrup_id|qoldiq\n71|Шайба 1|7|3|50\n72|Шайба 2|7|3|-2.5\n"
            + "[bunkers]\nid|name|bolim|shrup_id|qoldiq|tarasi|vaqti\n7|15/2|7|3|30|40|09:00\n21|21/4||3|10|40|10:15\n"
            + "[washers]\nid|name|qoldiq\n1|Шайба М6|200\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "8");
    }

    /** Opens the keypad of the field and enters the number in place of what it shows. */
    static void enter(Activity a, int field, String number) {
        Plant.click(a, field);
        padSays(number);
    }

    /** Operator, then the save confirmed. */
    static void save(Activity a) {
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        Plant.confirmSave(a);
    }

    @Test
    public void emptiesABunkerIntoAMachine() {
        Activity a = open(Shayba_bolimi.class, R.id.btn_bunker_qoyish, Shayba_bunker_boshatish.class);
        bunker(a, R.id.btn_bunker_olish, "15/2");
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 1");
        enter(a, R.id.edt_shrup_soni, "25");
        Plant.click(a, R.id.btn_smena_1);
        // the screen ends the fields with "| ": a ninth field of one space
        save(a);
        // Fields: user 5, machine 71, bunker 7 with its 30 kg, the typed 25, shrup 3, operator 9,
        // shift 1 and the note.
        saved(a, "Шайба", "77_1", "Бункер тўкиш", "5", "71", "7", "30", "25", "3", "9", "1", " ");
    }

    @Test
    public void recordsTheOutputWithDefectInGramsSentAsKg() {
        Activity a = open(Shayba_bolimi.class, R.id.btn_mahsulot, Shayba_mahsulot.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 1");
        bunker(a, R.id.btn_bunker_olish, "21/4");
        enter(a, R.id.edt_shrup_soni, "80");
        enter(a, R.id.txt_brak_kilo, "500");
        Plant.click(a, R.id.btn_smena_2);
        // brutto 80 - tare 40 - the bunker's 10 = 30 kg net; the machine's 50 less 30 leaves 20; 500 g = 0.5 kg
        save(a);
        // The fields also carry the shrup's gram value 4.5, bunker 21 with its 10 kg and the
        // brutto 80. The machine remainder goes last, written as 20.0.
        saved(a, "Шайба", "77_2", "Махсулот чиқариш", "5", "71", "50", "3", "4.5", "21", "10", "80", "9", "0.5", "30", "2", "20.0");
    }

    @Test
    public void freesAMachine() {
        Activity a = open(Shayba_bolimi.class, R.id.btn_stanok_boshatish, Shayba_stanok_boshatish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 2");
        Plant.click(a, R.id.btn_shayba);
        Plant.pick("Шайба М6");
        // 250 g of defect becomes 0.25 kg in the fields.
        enter(a, R.id.txt_brak_kilo, "250");
        Plant.click(a, R.id.btn_smena_3);
        ((EditText) a.findViewById(R.id.edt_izox)).setText("тамом");
        save(a);
        // Here the shift, 3, comes last, after washer 1, operator 9, the defect in kg and the
        // note.
        saved(a, "Шайба", "77_3", "Станок бўшатиш", "5", "72", "-2.5", "3", "1", "9", "0.25", "тамом", "3");
    }
}
