package com.valmera.gold_valley_zavod.boyash;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.boyash.bunker_boshatish.Boyash_bunker_boshatish;
import com.valmera.gold_valley_zavod.boyash.kraska_quyish.Boyash_kraska_quyish;
import com.valmera.gold_valley_zavod.boyash.mahsulot.Boyash_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static com.valmera.gold_valley_zavod.boyash.BoyashJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the painting jobs rest on: what each save asks for first, and which list records are read. */
@RunWith(RobolectricTestRunner.class)
public class BoyashRulesTest {

    @Before
    public void setUp() throws Exception {
        Plant.serve(BoyashJobsTest.DATA
                + "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id\n803|Б-15|8|10|30|2024-03-01|81\n"
                + "[paints]\nid|name|rangi\n3|Яшил эмаль|яшил\n");
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "9");
        Plant.operator("8", "Соли", "2222", "10");
    }

    /** The text of the last Snackbar shown in the view's window. */
    public static String snack(View root) {
        TextView last = find(root, null);
        return last == null ? null : last.getText().toString();
    }

    private static TextView find(View v, TextView last) {
        if (v.getId() == android.support.design.R.id.snackbar_text) last = (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) last = find(((ViewGroup) v).getChildAt(i), last);
        }
        return last;
    }

    /** Clicks and reads the Snackbar it shows: the one before is gone, this one not yet (a settle() outlasts its 1.5 s). */
    public static String click(Activity a, int id) {
        Plant.settle();
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return snack(a.getWindow().getDecorView());
    }

    static int rows() {
        AbsListView l = Plant.dialog().findViewById(R.id.listView);
        if (l == null) l = Plant.dialog().findViewById(R.id.gridView);
        return l.getAdapter().getCount();
    }

    @Test
    public void bunkerEmptyingAsksForBunkerOperatorShiftInTurn() {
        Activity a = open(R.id.btn_bunker_qoyish, Boyash_bunker_boshatish.class);
        assertEquals("Илтимос станок танланг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        assertEquals(2, rows());        // Б-15 has no sehi: 7 fields
        Plant.pick("Б-14");
        assertEquals("Илтимос оператор танланг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_operator);
        assertEquals(1, rows());        // operators of liniya 9 only
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", click(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void paintPouringAsksForOperatorPaintAmountShiftInTurn() {
        Activity a = open(R.id.btn_kraska_quyish, Boyash_kraska_quyish.class);
        assertEquals("Илтимос станок танланг!", click(a, R.id.edt_yog_vazni));
        assertEquals("Илтимос оператор танланг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос ёғ номи танланг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_yoq_olish);
        assertEquals(2, rows());        // Яшил эмаль has no remainder: 2 fields
        Plant.pick("Қора эмаль");
        assertEquals("Илтимос ёғ миқдорини киритинг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.edt_yog_vazni);
        Plant.keypad("4");
        assertEquals("Илтимос смена танланг!", click(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputAsksForEachChoiceInTurnAndRefusesANetWeightBelowZero() {
        Activity a = open(R.id.btn_mahsulot, Boyash_mahsulot.class);
        assertEquals("Илтимос шуруп танланг!", click(a, R.id.btn_bunker_olish));
        assertEquals("Илтимос шуруп танланг!", click(a, R.id.btn_chiqadigan_shrup));
        assertEquals("Илтимос шруп миқдорини киритинг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("Шуруп оқ");
        assertEquals("Илтимос бункер танланг!", click(a, R.id.edt_shrup_soni));
        assertEquals("Илтимос краска танланг!", click(a, R.id.btn_chiqadigan_shrup));
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.keypad("14");
        Plant.pick("Б-14");
        Plant.click(a, R.id.edt_shrup_soni);
        Dialog keypad = Plant.dialog();
        keypad.findViewById(R.id.btn_besh).performClick();
        keypad.findViewById(R.id.btn_nol).performClick();
        keypad.findViewById(R.id.btn_ok).performClick();    // 50 - tare 38 - remainder 15 < 0
        shadowOf(getMainLooper()).idle();
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = -3.0", snack(keypad.getWindow().getDecorView()));
        assertTrue(keypad.isShowing());
        Plant.click(Plant.dialog(), R.id.btn_ortga);
        assertEquals("Илтимос шруп миқдорини киритинг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("60");
        assertEquals("Илтимос краска танланг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_kraska);
        assertEquals(3, rows());        // 8_3 reads id~name~colour: Яшил эмаль too
        Plant.pick("Қора эмаль");
        assertEquals("Илтимос бўялиб чиқадиган шуруп турини танланг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_chiqadigan_shrup);
        Plant.pick("Шуруп қора");
        assertEquals("Илтимос оператор танланг!", click(a, R.id.btn_saqlash));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", click(a, R.id.btn_saqlash));
        assertFalse(a.isFinishing());
    }
}
