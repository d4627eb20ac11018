package com.valmera.gold_valley_zavod.press;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.press.mahsulot.Press_mahsulot_oyna;
import com.valmera.gold_valley_zavod.press.sim_qaytarish.Press_sim_qaytarish;
import com.valmera.gold_valley_zavod.press.sim_qoyish.Press_sim_qoyish;
import com.valmera.gold_valley_zavod.press.sim_sarfi.Press_sim_sarfi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plant.PlantServer;

import static com.valmera.gold_valley_zavod.press.PressJobsTest.DATA;
import static com.valmera.gold_valley_zavod.press.PressJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The rules the press jobs rest on: the save checks, the keypads' limits, the list replies. */
@RunWith(RobolectricTestRunner.class)
public class PressRulesTest {

    PlantServer server;

    @Before
    public void setUp() throws Exception {
        server = Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("7", "Вали", "1111", "2");
    }

    /** The text of the last Snackbar shown in the window. */
    static String snackbar(View v) {
        String text = v.getId() == android.support.design.R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = snackbar(((ViewGroup) v).getChildAt(i));
            if (t != null) text = t;
        }
        return text;
    }

    /** Plant.click settles past a short Snackbar's time: these clicks only run what is due now. */
    static String saveSays(Activity a) {
        a.findViewById(R.id.btn_saqlash).performClick();
        shadowOf(getMainLooper()).idle();
        return snackbar(a.getWindow().getDecorView());
    }

    /** Types the number on the open keypad, presses OK and answers the keypad's Snackbar. */
    static String padSays(String number) {
        Dialog pad = Plant.dialog();
        for (char ch : number.toCharArray()) pad.findViewById(DIGITS[ch - '0']).performClick();
        pad.findViewById(R.id.btn_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(pad.isShowing());
        return snackbar(pad.getWindow().getDecorView());
    }

    static final int[] DIGITS = {R.id.btn_nol, R.id.btn_bir, R.id.btn_ikki, R.id.btn_uch, R.id.btn_tort,
            R.id.btn_besh, R.id.btn_olti, R.id.btn_yetti, R.id.btn_sakkiz, R.id.btn_toqqiz};

    @Test
    public void saveChecksMachineOperatorDestinationAmountShiftInTurn() {
        Activity a = open(R.id.btn_sim_qaytarish, Press_sim_qaytarish.class);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос сим қаерга қайтмоқдалигини танланг!", saveSays(a));
        Plant.click(a, R.id.radio_ombor);
        assertEquals("Илтимос сим миқдорини киритинг!", saveSays(a));
        Plant.click(a, R.id.edt_qolgan_sim);
        Plant.keypad("30");
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertTrue(server.documents().isEmpty());
    }

    @Test
    public void keypadsRefuseANetAtOrBelowZeroAndMorePiecesThanTheWireMakes() {
        Activity a = open(R.id.btn_mahsulot, Press_mahsulot_oyna.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(a, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        Plant.pick("12/3");
        Plant.click(a, R.id.edt_shrup_soni);
        assertEquals("Киритилган шуруп миқдори нотўғри! Вазни = -5.0", padSays("15"));
        assertEquals("", Plant.text(a.findViewById(R.id.edt_shrup_soni)).trim());

        // 379.5 kg of wire left at 9.5 g a piece make 39 947 pieces.
        Activity s = open(R.id.btn_sim_sarfi, Press_sim_sarfi.class);
        Plant.click(s, R.id.btn_stanok);
        Plant.pick("Пресс 2");
        Plant.click(s, R.id.edt_shrup_soni);
        assertEquals("Киритилган шуруп миқдори нормадан ортиқ!\nНорма миқдори 39 947", padSays("39948"));
    }

    @Test
    public void listsSkipEmptyAndShortRecords() throws Exception {
        // A free machine without wire answers a record too short to list.
        Plant.serve(DATA + "[machines]\nid|name|bolim|shrup_id\n13|Пресс 3|1|5\n");
        Activity a = open(R.id.btn_sim_qoyish, Press_sim_qoyish.class);
        Plant.click(a, R.id.btn_stanok);
        AbsListView grid = Plant.dialog().findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());

        // No free machine at all: the reply "0^" opens an empty picker.
        Plant.serve(DATA.replace("11|Пресс 1|1|5|3|", "11|Пресс 1|1|5|3|100"));
        Plant.click(a, R.id.btn_stanok);
        grid = Plant.dialog().findViewById(R.id.gridView);
        assertEquals(0, grid.getAdapter().getCount());
    }
}
