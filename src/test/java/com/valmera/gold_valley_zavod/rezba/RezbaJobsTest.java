/*
 * Runs the five Резба jobs end to end. setUp serves DATA, logs in user 5 and registers operator 7
 * on liniya 4. Each test opens its screen from Rezba_bolimi, makes its choices, then calls the
 * local save helper, which picks the operator, presses a shift button, optionally types a note and
 * confirms. saved then checks the section, job code, title and exact ordered fields. Field order
 * differs per job and is pinned here. RezbaRulesTest builds on DATA.
 */
package com.valmera.gold_valley_zavod.rezba;

import android.app.Activity;
import android.widget.EditText;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.rezba.bunker_almashtirish.Rezba_bunker_almashtirish;
import com.valmera.gold_valley_zavod.rezba.bunker_qoshish.Rezba_bunker_qoshish;
import com.valmera.gold_valley_zavod.rezba.bunker_qoyish.Rezba_bunker_qoyish_oyna;
import com.valmera.gold_valley_zavod.rezba.mahsulot.Rezba_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.rezba.stanok_boshatish.Rezba_stanok_boshatish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** One test per job of the Резба section, each opened from the section menu against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RezbaJobsTest {

    /** Резба 2 is busy (shrup 301, 150 kg left, filling Б-12); Б-11 is full, Б-13 empty (seh 6, not 4). */
    static final String DATA = "[machines]\nid|name|bolim|qoldiq|shrup_id|bunker_id|konstanta\n"
            + "31|Резба 1|3||||\n32|Резба 2|3|150|301|312|5\n"
            + "[shrups]\nid|name|gram\n301|М8х40|12.5\n"
            + "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id|seh\n"
            + "311|Б-11|3|240|18|08:30 12.03|301|4\n312|Б-12|3|20|18|09:10 12.03|301|4\n313|Б-13|3|0|17|10:00 11.03|301|6\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        // Operator 7 is the only one registered, so every operator pick in this class is Вали.
        Plant.operator("7", "Вали", "1111", "4");
    }

    /** Operator, shift and note, then the save confirmed. */
    static void save(Activity a, int smena, String izox) {
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        Plant.click(a, smena);
        // A null note leaves the note field untouched, while an empty string sets it empty. The
        // output job sends no note field at all, whereas the freed-machine job sends "".
        if (izox != null) ((EditText) a.findViewById(R.id.edt_izox)).setText(izox);
        Plant.confirmSave(a);
    }

    @Test
    public void bunkerTippedIntoAMachine() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_bunker_qoyish, Rezba_bunker_qoyish_oyna.class);
        Plant.bunker(a, R.id.btn_bunker_olish, "Б-11");
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 1");
        Plant.click(a, R.id.btn_bunker_yangi);
        Plant.keypad("13");
        Plant.pick("Б-13");
        save(a, R.id.btn_smena_1, "тез");
        // Fields: user 5, machine 31, source bunker 311 with its 240 kg, shrup 301, target 313 and
        // operator 7. They continue with seh 6, taken from the target Б-13 rather than the
        // source's 4, then shift 1 and the note. The readable text describes the target with its 0
        // kg and tare 17.
        PlantServer.Document d = saved(a, "Резба", "33_1", "Бункер тўкиш", "5", "31", "311", "240", "301", "313", "7", "6", "1", "тез");
        assertTrue(d.malumot, d.malumot.contains("Шруп тушадиган бункер -> Б-13\nҚолдиғи -> 0 кг\nТараси -> 17 кг"));
    }

    @Test
    public void machineFreed() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_stanok_boshatish, Rezba_stanok_boshatish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 2");
        save(a, R.id.btn_smena_2, "");
        // Here the shift (2) comes right after user 5. Then follow machine 32 with its 150 kg and
        // shrup 301, its bunker 312 with 20 kg, operator 7 and the empty note.
        saved(a, "Резба", "33_3", "Станок бўшатиш", "5", "2", "32", "150", "301", "312", "20", "7", "");
    }

    @Test
    public void busyMachinesBunkerSwapped() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_bunker_almashtirish, Rezba_bunker_almashtirish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 2");
        Plant.bunker(a, R.id.btn_bunker_yangi, "Б-13");
        save(a, R.id.btn_smena_3, "алмашди");
        // The order differs again: shift 3 comes before user 5. Then come the machine's data, the
        // old bunker 312 with 20 kg, the new bunker 313 with 0 kg, operator 7 and the note.
        saved(a, "Резба", "33_4", "Бункер алмаштириш", "3", "5", "32", "150", "301", "312", "20", "313", "0", "7", "алмашди");
    }

    @Test
    public void bunkerAddedToABusyMachine() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_bunker_qoshish, Rezba_bunker_qoshish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 2");
        Plant.click(a, R.id.btn_bunker_yangi);
        Plant.keypad("11");
        Plant.pick("Б-11");
        save(a, R.id.btn_smena_1, "");
        // Fields: shift 1, user 5, machine 32 with its old bunker 312, then the added Б-11 as 311
        // with 240 kg. They end with operator 7, Б-11's seh 4 and an empty note.
        saved(a, "Резба", "33_5", "Бункер қўшиш", "1", "5", "32", "150", "301", "312", "20", "311", "240", "7", "4", "");
    }

    @Test
    public void outputNetOfTareAndRemainderWithDefect() {
        Activity a = open(Rezba_bolimi.class, R.id.btn_mahsulot, Rezba_mahsulot_chiqarish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Резба 2");
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("138");
        // Net = 138 brutto − 18 tare of the machine's bunker Б-12 − the 20 kg already in it = 100.
        assertEquals("100", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("250");
        save(a, R.id.btn_smena_3, null);
        // The defect is typed as 250 grams and sent as 0.25 kg, while the readable text keeps 250
        // грамм. The shrup's gram value 12.5 and the net 100 travel as fields too.
        PlantServer.Document d = saved(a, "Резба", "33_2", "Махсулот чиқариш", "5", "32", "150", "301", "12.5", "312", "20", "138", "7", "100", "3", "0.25");
        assertTrue(d.malumot, d.malumot.contains("Нетто -> 100 кг\nБрак Шруп -> 250 грамм"));
    }
}
