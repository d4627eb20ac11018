/*
 * Walks the fosfat chemical-pouring screen from machine through bath, chemical, an amount of 4,
 * operator and shift 2, then checks the fields of the saved document. It serves its own small data
 * set (one machine, one chemical and one bath in section 6) in place of the shared fosfat data.
 */
package com.valmera.gold_valley_zavod.fosfat;

import com.valmera.gold_valley_zavod.Plant;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.fosfat.ximikat_quyish.Fosfat_ximikat_quyish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valmera.gold_valley_zavod.Plant.open;
import static com.valmera.gold_valley_zavod.Plant.saved;

@RunWith(RobolectricTestRunner.class)
public class FosfatXimikatTest {

    @Test
    public void ximikatQuyish() throws Exception {
        Plant.serve("[machines]\nid|name|bolim\n61|Фосфат 1|6\n[chemicals]\nid|name|qoldiq\n2|Фосфат концентрати|90\n"
                + "[baths]\nid|name|stanok_id\n2|Ванна 2|61\n");
        Plant.login("5", "Али");
        Plant.operator("9", "Вали", "1111", "7");
        Fosfat_ximikat_quyish a = open(Fosfat_bolimi.class, R.id.btn_ximikat_quyish, Fosfat_ximikat_quyish.class);
        Plant.click(a, R.id.btn_stanok); Plant.pick("Фосфат 1");
        Plant.click(a, R.id.btn_vanna); Plant.pick("Ванна 2");
        Plant.click(a, R.id.btn_yoq_olish); Plant.pick("Фосфат концентрати");
        Plant.click(a, R.id.edt_yog_vazni); Plant.keypad("4");
        Plant.click(a, R.id.btn_operator); Plant.pick("Вали");
        Plant.click(a, R.id.btn_smena_2);
        Plant.confirmSave(a);
        // Bath 2 and chemical 2 share an id here; the galvanika rules test, which skips the bath,
        // shows that the chemical is the fifth value after the job name and the bath is the last.
        saved(a, "Фосфатизация", "10_5", "Химикат қуйиш", "6", "1092", "5", "61", "2", "9", "4", "2", "", "2");
    }
}
