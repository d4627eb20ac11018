/*
 * Runs each of the uch urish section's five jobs through its screen and checks the record saved:
 * tipping a bunker, swapping one, adding one, recording output and freeing a machine. open serves
 * the given data, logs in, registers the operator and opens the screen from its card on the
 * section menu. It also keeps the server in a static field that UchUrishRulesTest reads. Each test
 * picks the machine and bunkers, types counts, saves with the second shift button and compares the
 * saved fields, which follow from the rows in DATA.
 */
package com.valmera.gold_valley_zavod.uch_urish;

import android.app.Activity;
import android.widget.EditText;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.uch_urish.bunker_almashtirish.Uch_urish_bunker_almashtirish;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoshish.Uch_urish_bunker_qoshish;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish.Uch_bunker_qoyish_oyna;
import com.valmera.gold_valley_zavod.uch_urish.mahsulot.Uch_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.uch_urish.stanok_boshatish.Uch_stanok_boshatish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.Plant.saved;
import static org.junit.Assert.assertEquals;

/** The section's jobs, each opened from the section menu and saved to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UchUrishJobsTest {

    /** Machine 21 is free; 22 works shrup 5 (2.5 g a piece) from bunker 7. */
    static final String DATA = "[machines]\nid|name|bolim|qoldiq|konstanta|shrup_id|bunker_id\n"
            + "11|Пресс 1|1||||\n21|Уч уриш 1|2||||\n22|Уч уриш 2|2|12.5|0.5|5|7\n"
            + "[shrups]\nid|name|gram\n5|Шуруп 4x16|2.5\n6|Шуруп 5x30|4\n"
            + "[bunkers]\nid|name|qoldiq|tarasi|vaqti|bolim|shrup_id\n"
            + "7|Бункер 12/1|3|20|08:00:00 01.02.2024|2|5\n8|Бункер 12/2|40|21|09:00:00 01.02.2024|2|5\n"
            + "9|Бункер 13/1|0|22|10:00:00 01.02.2024|2|\n10|Бункер 13/2|15|23|11:00:00 01.02.2024|2|6\n";

    /**
     * Every open call sets this anew, so it always refers to the server of the latest test.
     */
    static PlantServer server;

    /** Serves the data, logs in, and opens the screen from its card on the section menu. */
    static <T extends Activity> T open(String data, int card, Class<T> screen) throws Exception {
        server = Plant.serve(data);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "3");
        return Plant.open(Uch_urish_bolim.class, card, screen);
    }

    /**
     * Writes the note field directly; its text comes out as the last saved field, as "тўкилди"
     * does in the first test.
     */
    static void note(Activity a, String text) {
        ((EditText) a.findViewById(R.id.edt_izox)).setText(text);
    }

    @Test
    public void tipsABunkerIntoAMachine() throws Exception {
        Uch_bunker_qoyish_oyna a = open(DATA, R.id.btn_bunker_qoyish, Uch_bunker_qoyish_oyna.class);
        Plant.click(a, R.id.btn_bunker_olish);
        // Typing 12/2 narrows the bunker list to the names holding that text before the pick.
        Plant.keypad("12/2");
        Plant.pick("Бункер 12/2");
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч уриш 1");
        Plant.bunker(a, R.id.btn_bunker_yangi, "Бункер 13/1");
        note(a, "тўкилди");
        Plant.save(a, R.id.btn_smena_2);
        // Bunker 12/2 is id 8 with 40 left and shrup 5, 13/1 is id 9, and machine 21 is the free
        // one.
        saved(a, "Уч уриш", "22_1", "Бункер тўкиш", "5", "21", "8", "40", "5", "9", "7", "2", "тўкилди");
    }

    @Test
    public void swapsTheBunkerOfABusyMachine() throws Exception {
        Uch_urish_bunker_almashtirish a = open(DATA, R.id.btn_bunker_almashtirish, Uch_urish_bunker_almashtirish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч уриш 2");
        Plant.click(a, R.id.btn_bunker_yangi);
        Plant.keypad("13/1");
        Plant.pick("Бункер 13/1");
        Plant.save(a, R.id.btn_smena_2);
        // Machine 22 brings its 12.5 kg, shrup 5 and bunker 7 with 3 left; the new bunker 13/1 is
        // id 9 with 0 left.
        saved(a, "Уч уриш", "22_4", "Бункер алмаштириш", "2", "5", "22", "12.5", "5", "7", "3", "9", "0", "7", "");
    }

    @Test
    public void addsABunkerToABusyMachine() throws Exception {
        Uch_urish_bunker_qoshish a = open(DATA, R.id.btn_bunker_qoshish, Uch_urish_bunker_qoshish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч уриш 2");
        Plant.bunker(a, R.id.btn_bunker_yangi, "Бункер 12/2");
        Plant.save(a, R.id.btn_smena_2);
        // Matches the swap, except that the added bunker is 12/2, id 8 with 40 left.
        saved(a, "Уч уриш", "22_5", "Бункер қўшиш", "2", "5", "22", "12.5", "5", "7", "3", "8", "40", "7", "");
    }

    @Test
    public void recordsTheOutputOfABusyMachine() throws Exception {
        Uch_mahsulot_chiqarish a = open(DATA, R.id.btn_mahsulot, Uch_mahsulot_chiqarish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч уриш 2");
        // 12.5 kg at 2.5 g a piece is 12 500 / 2.5 = 5 000 pieces.
        assertEquals("12.5 кг ( 5 000 шт )", Plant.text(a.findViewById(R.id.txt_stanok_qoldiq)));
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("400");
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("250");
        Plant.save(a, R.id.btn_smena_2);
        // The 250 typed as defect is in grams and is saved as 0.25 kg.
        saved(a, "Уч уриш", "22_2", "Махсулот чиқариш", "5", "22", "12.5", "5", "2.5", "7", "3", "400", "7", "1", "2", "0.25");
    }

    @Test
    public void freesABusyMachine() throws Exception {
        Uch_stanok_boshatish a = open(DATA, R.id.btn_stanok_boshatish, Uch_stanok_boshatish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч уриш 2");
        // The same 12.5 kg at 2.5 g gives 5 000 pieces, shown here with a trailing space.
        assertEquals("5 000 ", Plant.text(a.findViewById(R.id.txt_stanok_soni)));
        note(a, "бўшади");
        Plant.save(a, R.id.btn_smena_2);
        saved(a, "Уч уриш", "22_3", "Станок бўшатиш", "5", "2", "22", "12.5", "5", "7", "3", "7", "бўшади");
    }
}
