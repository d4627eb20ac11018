/*
 * Runs the oil-pouring job of each of the eight sections through one helper, pour. Each test
 * passes the section menu, the oil screen, the operator's liniya, the machine to pick or null, the
 * section number, the expected machine id and the section title. pour serves DATA, logs in and
 * adds one operator, then opens the screen from its menu. It fills shift, operator, machine, oil,
 * amount and note, confirms the save, and checks the posted document's fields and its malumot
 * text.
 */
package com.valmera.gold_valley_zavod;

import android.app.Activity;
import android.widget.EditText;

import com.valmera.gold_valley_zavod.fosfat.Fosfat_bolimi;
import com.valmera.gold_valley_zavod.fosfat.yog_quyish.Fosfat_yog_quyish;
import com.valmera.gold_valley_zavod.galvanika.Galvanika_bolimi;
import com.valmera.gold_valley_zavod.galvanika.yog_quyish.Galvanika_yog_quyish;
import com.valmera.gold_valley_zavod.pech.Pech_bolimi;
import com.valmera.gold_valley_zavod.pech.yog_quyish.Pech_yog_quyish;
import com.valmera.gold_valley_zavod.press.Press_bolimi;
import com.valmera.gold_valley_zavod.press.yog_quyish.Press_yog_quyish;
import com.valmera.gold_valley_zavod.qadoqlash.Qadoqlash_bolimi;
import com.valmera.gold_valley_zavod.qadoqlash.yog_quyish.Qadoqlash_yog_quyish;
import com.valmera.gold_valley_zavod.rezba.Rezba_bolimi;
import com.valmera.gold_valley_zavod.rezba.yog_quyish.Rezba_yog_quyish;
import com.valmera.gold_valley_zavod.shayba.Shayba_bolimi;
import com.valmera.gold_valley_zavod.shayba.yog_quyish.Shayba_yog_quyish;
import com.valmera.gold_valley_zavod.uch_urish.Uch_urish_bolim;
import com.valmera.gold_valley_zavod.uch_urish.yog_quyish.Uch_urish_yog_quyish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static org.junit.Assert.assertEquals;

/** The oil-pouring job of each section: machine, oil, litres, operator and shift, posted as 10_3. */
@RunWith(RobolectricTestRunner.class)
public class YogQuyishTest {

    // Machines of every section (the screens ask 10_2 with their own section number), and the oils.
    private static final String DATA = "[machines]\nid|name|bolim\n"
            + "11|Пресс 1|1\n21|Уч уриш 1|2\n31|Резба 1|3\n41|Печ 1|4\n51|Ванна 1|5\n61|Фосфат 1|6\n71|Шайба 1|7\n"
            + "[oils]\nid|name|qoldiq\n1|Литол|45\n2|Индустриал|30\n";

    /**
     * The section number passed is one less than the liniya id in every test here: 2 gives 1, and
     * packing's 10 gives 9.
     */
    @Test
    public void press() throws Exception {
        pour(Press_bolimi.class, Press_yog_quyish.class, "2", "Пресс 1", "1", "11", "Пресс");
    }

    @Test
    public void uchUrish() throws Exception {
        pour(Uch_urish_bolim.class, Uch_urish_yog_quyish.class, "3", "Уч уриш 1", "2", "21", "Уч уриш");
    }

    @Test
    public void rezba() throws Exception {
        pour(Rezba_bolimi.class, Rezba_yog_quyish.class, "4", "Резба 1", "3", "31", "Резба");
    }

    @Test
    public void pech() throws Exception {
        pour(Pech_bolimi.class, Pech_yog_quyish.class, "5", "Печ 1", "4", "41", "Печ");
    }

    @Test
    public void galvanika() throws Exception {
        pour(Galvanika_bolimi.class, Galvanika_yog_quyish.class, "6", "Ванна 1", "5", "51", "Галваника");
    }

    @Test
    public void fosfat() throws Exception {
        pour(Fosfat_bolimi.class, Fosfat_yog_quyish.class, "7", "Фосфат 1", "6", "61", "Фосфатизация");
    }

    @Test
    public void shayba() throws Exception {
        pour(Shayba_bolimi.class, Shayba_yog_quyish.class, "8", "Шайба 1", "7", "71", "Шайба");
    }

    /** Packing picks no machine: the screen sends machine "0". */
    @Test
    public void qadoqlash() throws Exception {
        // Packing's machine id "0" takes the place where other sections send the picked machine's
        // id, such as 11 for Пресс 1.
        pour(Qadoqlash_bolimi.class, Qadoqlash_yog_quyish.class, "10", null, "9", "0", "Қадоқлаш");
    }

    /** Opens the screen from its section menu, fills it in and saves; checks document, history and close. */
    private void pour(Class<? extends Activity> menuClass, Class<? extends Activity> screen, String liniya,
                      String machine, String section, String machineId, String bolim) throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", liniya);
        // Plant.open is given the menu, the button and the screen class it should lead to, so the
        // screen is reached from its menu rather than built directly.
        Activity a = Plant.open(menuClass, R.id.btn_yog_quyish, screen);

        // The shift is chosen before anything else; the rules test stops at the shift prompt when
        // it is left out.
        Plant.click(a, R.id.btn_smena_2);
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        if (machine != null) {
            Plant.click(a, R.id.btn_stanok);
            Plant.pick(machine);
        }
        Plant.click(a, R.id.btn_yoq_olish);
        // Индустриал has id 2 in DATA, which is the "2" following the machine id in the expected
        // document.
        Plant.pick("Индустриал");
        Plant.click(a, R.id.edt_yog_vazni);
        Plant.keypad("12.5");
        ((EditText) a.findViewById(R.id.edt_izox)).setText(" янги 'A' ");
        Plant.confirmSave(a);

        // For press the expected fields read section 1, then 1031, login 5, machine 11, oil 2,
        // operator 7, amount 12.5, shift 2 and the cleaned note.
        PlantServer.Document d = Plant.saved(a, bolim, "10_3", "Ёғ қуйиш", section, "1031", "5", machineId, "2", "7", "12.5", "2", "янги `A`");
        // The machine line appears only when a machine was picked, so packing's text starts with
        // the oil line.
        assertEquals((machine == null ? "" : "Станок -> " + machine + "\n")
                + "Ёғ -> Индустриал\nМиқдори -> 12.5 литр\nСмена -> 2\nОператор -> Вали\nИзох -> янги `A`", d.malumot);
    }
}
