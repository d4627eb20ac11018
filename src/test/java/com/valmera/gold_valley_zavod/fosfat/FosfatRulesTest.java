package com.valmera.gold_valley_zavod.fosfat;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.fosfat.bunker_boshatish.Fosfat_bunker_boshatish;
import com.valmera.gold_valley_zavod.fosfat.mahsulot.Fosfat_mahsulot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;

import static android.os.Looper.getMainLooper;
import static com.valmera.gold_valley_zavod.fosfat.FosfatJobsTest.bunker;
import static com.valmera.gold_valley_zavod.fosfat.FosfatJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the fosfat jobs rest on: what each step needs first, the weight checks, the save checks. */
@RunWith(RobolectricTestRunner.class)
public class FosfatRulesTest {

    @Before
    public void setUp() throws Exception {
        Plant.serve(FosfatJobsTest.DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "7");
    }

    /** The text of the newest Snackbar shown in the window of the view. */
    public static String snack(View root) {
        TextView last = null;
        ArrayDeque<View> todo = new ArrayDeque<>();
        todo.add(root.getRootView());
        while (!todo.isEmpty()) {
            View x = todo.poll();
            if (x.getId() == android.support.design.R.id.snackbar_text) last = (TextView) x;
            if (x instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) x).getChildCount(); i++) todo.add(((ViewGroup) x).getChildAt(i));
        }
        return last == null ? null : last.getText().toString();
    }

    public static String snack(Activity a) {
        return snack(a.getWindow().getDecorView());
    }

    /** Clicks without letting the Snackbar time out (Plant.click runs the clock 2 s on). */
    public static void tap(View v) {
        v.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    private static final int[] DIGITS = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
            R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};

    /** Clears the open keypad, types the number and presses OK, leaving a refusal's Snackbar in place. */
    public static void type(Dialog keypad, String number) {
        while (!Plant.text(keypad.findViewById(R.id.edt_miqdori)).equals("0")) keypad.findViewById(R.id.btn_delete).performClick();
        for (char ch : number.toCharArray()) keypad.findViewById(ch == '.' ? R.id.btn_nuqta : DIGITS[ch - '0']).performClick();
        tap(keypad.findViewById(R.id.btn_ok));
    }

    /** Saves and answers the Snackbar the screen shows instead. */
    public static String save(Activity a) {
        Plant.settle();
        tap(a, R.id.btn_saqlash);
        return snack(a);
    }

    @Test
    public void bunkerEmptyingAsksForBunkerOperatorMachineAndShiftInTurn() {
        Activity a = open(R.id.btn_bunker_qoyish, Fosfat_bunker_boshatish.class);
        tap(a, R.id.btn_stanok);     // the machines are asked by the bunker's shrup: none without a bunker
        assertEquals("Илтимос станок танланг!", snack(a));
        assertEquals("Илтимос станок танланг!", save(a));
        bunker(a, "12/3");
        assertEquals("Илтимос оператор танланг!", save(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос станок танланг!", save(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        assertEquals("Илтимос смена танланг!", save(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void outputNeedsMachineShrupBunkerAndAWeightTheMachineHolds() {
        Activity a = open(R.id.btn_mahsulot, Fosfat_mahsulot.class);
        tap(a, R.id.btn_shrup);
        assertEquals("Илтимос станок танланг!", snack(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        tap(a, R.id.btn_bunker_olish);
        assertEquals("Илтимос шуруп танланг!", snack(a));
        Plant.click(a, R.id.btn_shrup);
        Plant.pick("М6 шуруп");
        tap(a, R.id.edt_shrup_soni);
        assertEquals("Илтимос бункер танланг!", snack(a));
        bunker(a, "20/1");
        assertEquals("Илтимос шруп миқдорини киритинг!", save(a));

        // net = brutto - tare 40; refused above the machine's 80 kg plus its 5 kg allowance, and at 0 or less
        Plant.click(a, R.id.edt_shrup_soni);
        Dialog keypad = Plant.dialog();
        type(keypad, "126");
        assertEquals("Киритилган шуруп миқдори станок қолдиғидан ортиқ!", snack(keypad.findViewById(R.id.btn_ok)));
        type(keypad, "40");
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = 0.0", snack(keypad.findViewById(R.id.btn_ok)));
        type(keypad, "125");
        assertFalse(keypad.isShowing());
        assertEquals("85", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        assertEquals("-5", Plant.text(a.findViewById(R.id.txt_qolgan_shrup)));
        Plant.click(a, R.id.txt_brak_kilo);
        Plant.keypad("2");               // the defect comes off the remainder too
        assertEquals("-7", Plant.text(a.findViewById(R.id.txt_qolgan_shrup)));

        assertEquals("Илтимос оператор танланг!", save(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос смена танланг!", save(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void bunkerRepliesSkipShortRecordsAndAnEmptyListStillOpens() throws Exception {
        // bunker 6's shrup is unknown: its record ends in an empty field and has too few fields
        Plant.serve(FosfatJobsTest.DATA + "6|13/1|6|99|70|45|09:00\n");
        Activity a = open(R.id.btn_bunker_qoyish, Fosfat_bunker_boshatish.class);
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        assertEquals(1, ((AbsListView) Plant.dialog().findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("Жами шруп: 120 кг", Plant.text(Plant.dialog().findViewById(R.id.txt_jami_kilo)));

        Plant.serve(FosfatJobsTest.DATA.replace("20|20/1||||40|\n", ""));
        Activity m = open(R.id.btn_mahsulot, Fosfat_mahsulot.class);
        Plant.click(m, R.id.btn_stanok);
        Plant.pick("Фосфат 1");
        Plant.click(m, R.id.btn_shrup);
        Plant.pick("М6 шуруп");
        Plant.click(m, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);   // no empty bunker: the answer is "0^"
        assertEquals(0, ((AbsListView) Plant.dialog().findViewById(R.id.gridView)).getAdapter().getCount());
    }
}
