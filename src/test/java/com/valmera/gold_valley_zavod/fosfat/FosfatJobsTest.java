package com.valmera.gold_valley_zavod.fosfat;

import android.app.Activity;
import android.content.Intent;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.fosfat.bunker_boshatish.Fosfat_bunker_boshatish;
import com.valmera.gold_valley_zavod.fosfat.mahsulot.Fosfat_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import plant.PlantServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fosfat jobs, each opened from the section menu and saved against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FosfatJobsTest {

    static final String DATA = "[shrups]\nid|name|gram\n3|М6 шуруп|4.5\n"
            + "[machines]\nid|name|bolim|shrup_id|qoldiq|qoshimcha\n61|Фосфат 1|6|3|80|5\n62|Фосфат 2|6|4|10|0\n"
            + "[bunkers]\nid|name|bolim|shrup_id|qoldiq|tarasi|vaqti\n5|12/3|6|3|120|45|08:30\n20|20/1||||40|\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "7");
    }

    /** Opens the card's screen from the fosfat menu. */
    static Activity open(int card, Class<? extends Activity> screen) {
        Activity menu = Robolectric.buildActivity(Fosfat_bolimi.class).setup().get();
        Plant.click(menu, card);
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** Lists every bunker the request code gives ("Барча бункерлар" on the bunker keypad) and picks one. */
    static void bunker(Activity a, String name) {
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        Plant.pick(name);
    }

    static void save(Activity a, String code, List<String> fields, String jarayon) {
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        Plant.click(a, R.id.btn_saqlash);
        Plant.click(Plant.dialog(), R.id.btn_saqlash);
        PlantServer.Document d = Plant.document();
        assertEquals(code, d.code);
        assertEquals(fields, d.fields);
        assertEquals("Али", d.fio);
        assertEquals("Фосфатизация", d.bolim);
        assertEquals(jarayon, d.jarayon);
        String[] row = Plant.history().get(Plant.history().size() - 1);
        assertEquals(Arrays.asList("Фосфатизация", jarayon, d.malumot, d.time), Arrays.asList(row));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptiesABunkerIntoAMachine() {
        Activity a = open(R.id.btn_bunker_qoyish, Fosfat_bunker_boshatish.class);
        bunker(a, "12/3");
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        Plant.click(a, R.id.btn_smena_1);
        save(a, "66_1", Arrays.asList("5", "61", "5", "120", "3", "9", "1", ""), "Бункер тўкиш");
    }

    @Test
    public void recordsTheOutputWithDefectAndUsadka() {
        Activity a = open(R.id.btn_mahsulot, Fosfat_mahsulot.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("М6 шуруп");
        bunker(a, "20/1");
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("100");
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("1.5");
        Plant.click(a, R.id.check_tugadimi);
        Plant.click(a, R.id.btn_smena_2);
        // brutto 100 - tare 40 = 60 kg net; the machine's 80 kg less 60 and the 1.5 kg defect leaves 18.5
        save(a, "66_2", Arrays.asList("5", "61", "3", "80", "20", "100", "9", "60", "2", "1.5", "1", "18.5"), "Махсулот чиқариш");
    }
}
