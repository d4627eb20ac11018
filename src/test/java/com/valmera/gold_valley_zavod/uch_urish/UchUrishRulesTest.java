package com.valmera.gold_valley_zavod.uch_urish;

import android.widget.AbsListView;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoshish.Uch_urish_bunker_qoshish;
import com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish.Uch_bunker_qoyish_oyna;
import com.valmera.gold_valley_zavod.uch_urish.mahsulot.Uch_mahsulot_chiqarish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.saveSays;
import static com.valmera.gold_valley_zavod.Plant.says;
import static com.valmera.gold_valley_zavod.uch_urish.UchUrishJobsTest.DATA;
import static com.valmera.gold_valley_zavod.uch_urish.UchUrishJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the section's jobs rest on: the save checks and the keypad limits, and the reply parsing. */
@RunWith(RobolectricTestRunner.class)
public class UchUrishRulesTest {

    /** Machine 23 works shrup 5 with no bunker on it; 24 has no konstanta either. */
    static final String MORE = "[machines]\nid|name|bolim|qoldiq|konstanta|shrup_id|bunker_id\n"
            + "23|Уч \"уриш\" 3|2|4|0|5|\n24|Уч уриш 4|2|4||5|\n";

    /** Plant.padSays, then the keypad dismissed. */
    static String keypadRefused(String number) {
        String s = Plant.padSays(number);
        Plant.dialog().dismiss();
        return s;
    }

    @Test
    public void outputIsCheckedInOrderAndKeptWithinTheMachinesRemainder() throws Exception {
        Uch_mahsulot_chiqarish a = open(DATA + MORE, R.id.btn_mahsulot, Uch_mahsulot_chiqarish.class);
        assertEquals("Илтимос станок танланг!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч `уриш` 3");
        assertEquals("Станоқда бункер ўрнатилмаган!", saveSays(a));
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч уриш 2");
        assertEquals("Илтимос оператор танланг!", saveSays(a));
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос шруп миқдорини киритинг!", saveSays(a));
        // 12.5 kg left and 0.5 kg konstanta: at 2.5 g a piece, up to 5 200 pieces.
        Plant.click(a, R.id.edt_shrup_soni);
        assertEquals("Киритилган шуруп миқдори станок қолдиғидан ортиқ!", keypadRefused("5201"));
        Plant.click(a, R.id.edt_shrup_soni);
        Plant.keypad("5200");
        assertEquals("13", Plant.text(a.findViewById(R.id.txt_jami_hajmi)));
        Plant.click(a, R.id.txt_brak_kilo);
        assertEquals("Киритилган брақ шуруп миқдори жами шурупдан ортиқ!", keypadRefused("13001"));
        assertEquals("Илтимос смена танланг!", saveSays(a));
        assertTrue(UchUrishJobsTest.server.documents().isEmpty());
    }

    @Test
    public void bunkerScreensCheckTheirOwnChoices() throws Exception {
        Uch_bunker_qoyish_oyna q = open(DATA, R.id.btn_bunker_qoyish, Uch_bunker_qoyish_oyna.class);
        // Without a source bunker the message asks for a machine, as written.
        assertEquals("Илтимос станок танланг!", saveSays(q));
        Plant.click(q, R.id.btn_bunker_olish);
        Plant.keypad("12/2");
        Plant.pick("Бункер 12/2");
        assertEquals("Илтимос оператор танланг!", saveSays(q));
        assertEquals("Илтимос станок танланг!", says(q, R.id.btn_bunker_yangi));

        Uch_urish_bunker_qoshish a = open(DATA, R.id.btn_bunker_qoshish, Uch_urish_bunker_qoshish.class);
        Plant.click(a, R.id.btn_stanok);
        Plant.pick("Уч уриш 2");
        Plant.click(a, R.id.btn_operator);
        Plant.pick("Вали");
        assertEquals("Илтимос бункер танланг!", saveSays(a));
    }

    @Test
    public void repliesKeepOnlyFullRecords() throws Exception {
        // Busy machines: 22, and 23 with its empty bunker fields; 24's record ends with empty
        // fields that split() drops, so it is too short. Free machine 21 is not asked for.
        Uch_mahsulot_chiqarish a = open(DATA + MORE, R.id.btn_mahsulot, Uch_mahsulot_chiqarish.class);
        Plant.click(a, R.id.btn_stanok);
        assertEquals("Уч уриш 2|Уч `уриш` 3", names());
        // A bunker of an unknown shrup has no shrup name: 6 fields, fewer than the 7 read.
        Uch_bunker_qoyish_oyna q = open(DATA + "[bunkers]\nid|name|qoldiq|tarasi|vaqti|bolim|shrup_id\n11|Бункер 14/1|5|20|08:00|2|99\n",
                R.id.btn_bunker_qoyish, Uch_bunker_qoyish_oyna.class);
        Plant.click(q, R.id.btn_bunker_olish);
        Plant.click(Plant.dialog(), R.id.txt_barcha_bunker);
        assertEquals("Бункер 12/1|Бункер 12/2|Бункер 13/2", names());
        // An empty list answers "0^": the "0" record is skipped and the picker opens empty.
        Plant.serve("");
        Plant.click(q, R.id.btn_stanok);
        assertEquals("", names());
    }

    /** The rows the open picker shows. */
    static String names() {
        AbsListView l = Plant.dialog().findViewById(R.id.gridView);
        shadowOf(l).populateItems();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            b.append(i > 0 ? "|" : "").append(Plant.text(l.getAdapter().getView(i, null, l).findViewById(R.id.txt_nomi)));
        }
        return b.toString();
    }
}
