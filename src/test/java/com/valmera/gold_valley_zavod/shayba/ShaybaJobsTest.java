package com.valmera.gold_valley_zavod.shayba;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.shayba.bunker_boshatish.Shayba_bunker_boshatish;
import com.valmera.gold_valley_zavod.shayba.mahsulot.Shayba_mahsulot;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_boshatish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.fosfat.FosfatRulesTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shayba jobs, each opened from the section menu and saved against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShaybaJobsTest {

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

    /** Opens the card's screen from the shayba menu. */
    static Activity open(int card, Class<? extends Activity> screen) {
        Activity menu = Robolectric.buildActivity(Shayba_bolimi.class).setup().get();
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

    /** Opens the keypad of the field and enters the number in place of what it shows. */
    static void enter(Activity a, int field, String number) {
        Plant.click(a, field);
        type(Plant.dialog(), number);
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
        assertEquals("Шайба", d.bolim);
        assertEquals(jarayon, d.jarayon);
        String[] row = Plant.history().get(Plant.history().size() - 1);
        assertEquals(Arrays.asList("Шайба", jarayon, d.malumot, d.time), Arrays.asList(row));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptiesABunkerIntoAMachine() {
        Activity a = open(R.id.btn_bunker_qoyish, Shayba_bunker_boshatish.class);
        bunker(a, "15/2");
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 1");
        enter(a, R.id.edt_shrup_soni, "25");
        Plant.click(a, R.id.btn_smena_1);
        // the screen ends the fields with "| ": a ninth field of one space
        save(a, "77_1", Arrays.asList("5", "71", "7", "30", "25", "3", "9", "1", " "), "Бункер тўкиш");
    }

    @Test
    public void recordsTheOutputWithDefectInGramsSentAsKg() {
        Activity a = open(R.id.btn_mahsulot, Shayba_mahsulot.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 1");
        bunker(a, "21/4");
        enter(a, R.id.edt_shrup_soni, "80");
        enter(a, R.id.txt_brak_kilo, "500");
        Plant.click(a, R.id.btn_smena_2);
        // brutto 80 - tare 40 - the bunker's 10 = 30 kg net; the machine's 50 less 30 leaves 20; 500 g = 0.5 kg
        save(a, "77_2", Arrays.asList("5", "71", "50", "3", "4.5", "21", "10", "80", "9", "0.5", "30", "2", "20.0"),
                "Махсулот чиқариш");
    }

    @Test
    public void freesAMachine() {
        Activity a = open(R.id.btn_stanok_boshatish, Shayba_stanok_boshatish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Шайба 2");
        Plant.click(a, R.id.btn_shayba);
        Plant.pick("Шайба М6");
        enter(a, R.id.txt_brak_kilo, "250");
        Plant.click(a, R.id.btn_smena_3);
        ((EditText) a.findViewById(R.id.edt_izox)).setText("тамом");
        save(a, "77_3", Arrays.asList("5", "72", "-2.5", "3", "1", "9", "0.25", "тамом", "3"), "Станок бўшатиш");
    }
}
