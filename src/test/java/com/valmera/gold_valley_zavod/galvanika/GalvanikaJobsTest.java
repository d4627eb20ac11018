package com.valmera.gold_valley_zavod.galvanika;

import android.widget.EditText;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.galvanika.bunker_boshatish.Galvanika_bunker_boshatish;
import com.valmera.gold_valley_zavod.galvanika.mahsulot.Galvanika_mahsulot_chiqarish;
import com.valmera.gold_valley_zavod.galvanika.ximikat_quyish.Galvanika_ximikat_quyish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.bunker;
import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saved;

@RunWith(RobolectricTestRunner.class)
public class GalvanikaJobsTest {

    /**
     * Each section is a pipe-separated table whose first row names the columns. Б-22's blank
     * fields leave it with no remainder, time, shrup or seh, and it is the bunker the output job
     * picks.
     */
    static final String DATA = "[bunkers]\nid|name|bolim|qoldiq|tarasi|vaqti|shrup_id|seh\n"
            + "1|Б-21|5|95|30|11:00|7|02\n2|Б-22|5||27|||\n"
            + "[shrups]\nid|name\n7|М8 болт\n"
            + "[machines]\nid|name|bolim|shrup_id|qoldiq|konstanta\n51|Галваника линияси 1|5|7|150|5\n"
            + "[chemicals]\nid|name|qoldiq\n1|Рух хлориди|60\n"
            + "[baths]\nid|name|stanok_id\n1|Ванна 1|51\n";

    @Before
    public void setUp() throws Exception {
        Plant.serve(DATA);
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "6");
    }

    @Test
    public void bunkerBoshatish() {
        Galvanika_bunker_boshatish a = open(Galvanika_bolimi.class, R.id.btn_bunker_qoyish, Galvanika_bunker_boshatish.class);
        bunker(a, R.id.btn_bunker_olish, "Б-21");
        Plant.click(a, R.id.btn_stanok); Plant.pick("Галваника линияси 1");
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_1);
        ((EditText) a.findViewById(R.id.edt_izox)).setText(" тўлиқ ");
        Plant.confirmSave(a);
        saved(a, "Галваника", "55_1", "Бункер тўкиш", "5", "51", "1", "95", "7", "9", "1", "тўлиқ");
    }

    @Test
    public void mahsulotChiqarish() {
        Galvanika_mahsulot_chiqarish a = open(Galvanika_bolimi.class, R.id.btn_mahsulot, Galvanika_mahsulot_chiqarish.class);
        Plant.click(a, R.id.btn_stanok); Plant.pick("Галваника линияси 1");
        Plant.click(a, R.id.btn_shrup); Plant.pick("М8 болт");
        bunker(a, R.id.btn_bunker_olish, "Б-22");
        Plant.click(a, R.id.edt_shrup_soni); Plant.keypad("127");   // net 100
        Plant.click(a, R.id.txt_brak_kilo); Plant.keypad("3");      // remainder 150 - 100 - 3
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_2);
        Plant.confirmSave(a);
        // The saved values include gross 127, net 100, defect 3, the unticked check box as 0 and
        // the remainder 47.0; PechJobsTest shows that a ticked box is saved as 1.
        saved(a, "Галваника", "55_2", "Махсулот чиқариш", "5", "51", "7", "150", "2", "127", "9", "100", "2", "3", "0", "47.0");
    }

    @Test
    public void ximikatQuyish() {
        Galvanika_ximikat_quyish a = open(Galvanika_bolimi.class, R.id.btn_ximikat_quyish, Galvanika_ximikat_quyish.class);
        Plant.click(a, R.id.btn_stanok); Plant.pick("Галваника линияси 1");
        Plant.click(a, R.id.btn_vanna); Plant.pick("Ванна 1");
        Plant.click(a, R.id.btn_yoq_olish); Plant.pick("Рух хлориди");
        // Amounts may be fractional, and 3.5 is saved as typed.
        Plant.click(a, R.id.edt_yog_vazni); Plant.keypad("3.5");
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_3);
        Plant.confirmSave(a);
        saved(a, "Галваника", "10_5", "Химикат қуйиш", "5", "1092", "5", "51", "1", "9", "3.5", "3", "", "1");
    }
}
