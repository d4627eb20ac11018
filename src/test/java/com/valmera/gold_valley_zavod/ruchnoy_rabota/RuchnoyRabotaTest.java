package com.valmera.gold_valley_zavod.ruchnoy_rabota;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.boshatish.RuchnoyStanokBoshatish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.bunker_tokish.RuchnoyBunkerTokish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.mahsulot.RuchnoyMahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import plant.PlantServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RuchnoyRabotaTest {

    static final String DATA = "[machines]\nid|name|bolim|shrup_id|qoldiq\n121|Қўл 1|12|3|100\n122|Қўл 2|12||\n11|Пресс 1|1|3|9\n"
            + "[shrups]\nid|name\n3|Шуруп 4x16\n"
            + "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id\n1201|12/1|12|40|8|08:00|3\n1202|12/2|12|5|8|09:00|\n1101|11/1|1|7|8|09:00|3\n"
            + "[bushings]\nid|name|qoldiq\n1|Втулка М6|30\n[nuts]\nid|name|qoldiq\n2|Гайка М6|20\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "8");
        Plant.operator("8", "Сора", "2222", "2");
    }

    /** The job's screen, opened from the section menu's card. */
    static Activity open(int card, Class<? extends Activity> screen) {
        Activity menu = Robolectric.buildActivity(RuchnoyRabotaActivity.class).setup().get();
        Plant.click(menu, card);
        Intent i = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /** The Snackbar text shown in the window (the activity's or a dialog's), once the main looper has run what it holds now. */
    static String snackbar(Window w) {
        shadowOf(getMainLooper()).idle();
        TextView t = w.getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /** Clicks without Plant.settle(), which would outlast a short Snackbar; returns the message shown. */
    static String tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return snackbar(a.getWindow());
    }

    static String save(Activity a) {
        return tap(a, R.id.btn_saqlash);
    }

    static final int[] DIGITS = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
            R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};

    /** Types digits on the open keypad and presses its OK, which refuses them: returns the message and closes it. */
    static String refused(String digits) {
        Dialog d = Plant.dialog();
        for (char ch : digits.toCharArray()) d.findViewById(DIGITS[ch - '0']).performClick();
        d.findViewById(R.id.btn_ok).performClick();
        String m = snackbar(d.getWindow());
        d.dismiss();
        return m;
    }

    static int rows() {
        AbsListView l = Plant.dialog().findViewById(R.id.gridView);
        if (l == null) l = Plant.dialog().findViewById(R.id.listView);
        return l.getAdapter().getCount();
    }

    static void saved(Activity a, String code, String fields, String jarayon) {
        PlantServer.Document d = Plant.document();
        assertEquals(code, d.code);
        assertEquals(Arrays.asList(fields.split("\\|", -1)), d.fields);
        assertEquals("Ручная сборка", d.bolim);
        assertEquals(jarayon, d.jarayon);
        List<String[]> h = Plant.history();
        String[] row = h.get(h.size() - 1);
        assertEquals("Ручная сборка", row[0]);
        assertEquals(jarayon, row[1]);
        assertEquals(d.malumot, row[2]);
        assertEquals(d.time, row[3]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bunkerTokish() {
        Activity a = open(R.id.btn_bunker_qoyish, RuchnoyBunkerTokish.class);
        Plant.click(a, R.id.btn_smena_1);
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_stanok);   Plant.pick("Қўл 1");
        Plant.click(a, R.id.btn_bunker_olish); Plant.keypad("12/1"); Plant.pick("12/1");
        assertEquals("Шуруп 4x16", Plant.text(a.findViewById(R.id.txt_shrup)));
        Plant.click(a, R.id.btn_saqlash);  Plant.click(Plant.dialog(), R.id.btn_saqlash);
        saved(a, "120_1", "5|121|1201|40|3|7|1| ", "Бункер тўкиш");
    }

    @Test
    public void stanokBoshatish() {
        Activity a = open(R.id.btn_stanok_boshatish, RuchnoyStanokBoshatish.class);
        Plant.click(a, R.id.btn_stanok);  Plant.pick("Қўл 1");
        Plant.click(a, R.id.btn_shrup);   Plant.pick("Шуруп 4x16");
        Plant.click(a, R.id.btn_vtulka);  Plant.pick("Втулка М6");
        Plant.click(a, R.id.txt_vtulka_kilo); Plant.keypad("2.5");
        Plant.click(a, R.id.txt_vtulka_brak_kilo); Plant.keypad("0.5");
        Plant.click(a, R.id.btn_gayka);   Plant.pick("Гайка М6");
        Plant.click(a, R.id.txt_gayka_kilo); Plant.keypad("1");
        assertEquals("103.5", Plant.text(a.findViewById(R.id.txt_orasidagi_farq)));
        Plant.click(a, R.id.check_tugadimi);
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_2);
        Plant.click(a, R.id.btn_saqlash);  Plant.click(Plant.dialog(), R.id.btn_saqlash);
        saved(a, "120_3", "5|121|100|3|1|2.5|0.5|2|1||1|7|103.5|2", "Станок бўшатиш");
    }

    @Test
    public void mahsulot() {
        Activity a = open(R.id.btn_mahsulot, RuchnoyMahsulot.class);
        Plant.click(a, R.id.btn_stanok);  Plant.pick("Қўл 1");
        Plant.click(a, R.id.btn_shrup);   Plant.pick("Шуруп 4x16");
        Plant.click(a, R.id.btn_bunker_olish); Plant.click(Plant.dialog(), R.id.txt_barcha_bunker); Plant.pick("12/1");
        Plant.click(a, R.id.edt_shrup_soni); Plant.keypad("60");
        Plant.click(a, R.id.txt_brak_kilo);  Plant.keypad("0.5");
        assertEquals("12", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        assertEquals("87.5", Plant.text(a.findViewById(R.id.txt_qolgan_shrup)));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_3);
        Plant.click(a, R.id.btn_saqlash);  Plant.click(Plant.dialog(), R.id.btn_saqlash);
        saved(a, "120_2", "5|121|100|3|0|1201|40|60|7|0.5|12|3|88.0", "Махсулот чиқариш");
    }

    @Test
    public void bunkerTokishSaveChecksInOrder() {
        Activity a = open(R.id.btn_bunker_qoyish, RuchnoyBunkerTokish.class);
        assertEquals("Илтимос бункер танланг!", save(a));
        Plant.click(a, R.id.btn_bunker_olish); Plant.click(Plant.dialog(), R.id.txt_barcha_bunker); Plant.pick("12/1");
        assertEquals("Илтимос оператор танланг!", save(a));
        Plant.click(a, R.id.btn_operator);
        assertEquals(1, rows());
        Plant.pick("Вали");
        assertEquals("Илтимос станок танланг!", save(a));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Қўл 2");
        assertEquals("Илтимос смена танланг!", save(a));
    }

    @Test
    public void mahsulotChecksItsWeightsAndSave() {
        Activity a = open(R.id.btn_mahsulot, RuchnoyMahsulot.class);
        assertEquals("Илтимос шруп танланг!", tap(a, R.id.edt_shrup_soni));
        assertEquals("Илтимос станок танланг!", save(a));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Қўл 1");
        assertEquals("Илтимос шруп танланг!", save(a));
        Plant.click(a, R.id.btn_shrup); Plant.pick("Шуруп 4x16");
        assertEquals("Илтимос оператор танланг!", save(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        assertEquals("Илтимос шруп миқдорини киритинг!", save(a));
        a.findViewById(R.id.edt_shrup_soni).performClick();
        assertNotNull(a.findViewById(R.id.btn_bunker_olish).getAnimation());
        assertEquals("Илтимос бункер танланг!", snackbar(a.getWindow()));
        Plant.click(a, R.id.btn_bunker_olish); Plant.keypad("12/1"); Plant.pick("12/1");
        Plant.click(a, R.id.edt_shrup_soni);
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", refused("48"));
        Plant.click(a, R.id.edt_shrup_soni); Plant.keypad("50");
        Plant.click(a, R.id.txt_brak_kilo);
        assertEquals("Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", refused("3"));
        assertEquals("Илтимос смена танланг!", save(a));
    }

    @Test
    public void stanokBoshatishChecksInOrder() {
        Activity a = open(R.id.btn_stanok_boshatish, RuchnoyStanokBoshatish.class);
        assertEquals("Илтимос станок танланг!", save(a));
        Plant.click(a, R.id.btn_stanok); Plant.pick("Қўл 1");
        assertEquals("Илтимос оператор танланг!", save(a));
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        assertEquals("Илтимос гайка ёки втулка танланг!", save(a));
        Plant.click(a, R.id.btn_gayka); Plant.pick("Гайка М6");
        assertEquals("Илтимос втулка ёки гайка миқдорини киритинг!", save(a));
        assertEquals("Илтимос шруп танланг!", tap(a, R.id.txt_gayka_kilo));
        Plant.click(a, R.id.btn_shrup); Plant.pick("Шуруп 4x16");
        Plant.click(a, R.id.txt_gayka_kilo); Plant.keypad("4");
        assertEquals("Илтимос смена танланг!", save(a));
    }

    @Test
    public void listsSkipEmptyAndShortRecords() throws Exception {
        Plant.serve("[machines]\nid|name|bolim\n11|Пресс 1|1\n" + DATA.substring(DATA.indexOf("[shrups]")));
        Activity a = open(R.id.btn_bunker_qoyish, RuchnoyBunkerTokish.class);
        Plant.click(a, R.id.btn_stanok);
        assertEquals(0, rows());
        Plant.click(Plant.dialog(), R.id.btn_ortga);
        // 12/2 has no shrup: its record ends in empty fields and comes short
        Plant.click(a, R.id.btn_bunker_olish); Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        assertEquals(1, rows());
        assertTrue(Plant.text(Plant.dialog().getWindow().getDecorView()).contains("Жами шруп: 40 кг"));
    }
}
