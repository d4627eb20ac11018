/*
 * Section menu whose constructor passes Bolim_menyu a layout, four button ids and four screen
 * classes listed in the same order; the class adds nothing more.
 */
package com.valmera.gold_valley_zavod.shayba;

import com.valmera.gold_valley_zavod.Bolim_menyu;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.shayba.bunker_boshatish.Shayba_bunker_boshatish;
import com.valmera.gold_valley_zavod.shayba.mahsulot.Shayba_mahsulot;
import com.valmera.gold_valley_zavod.shayba.stanok_boshat.Shayba_stanok_boshatish;
import com.valmera.gold_valley_zavod.shayba.yog_quyish.Shayba_yog_quyish;

/**
 * Menu screen for the shayba section.
 */
public class Shayba_bolimi extends Bolim_menyu {

    public Shayba_bolimi() {
        // MainMenuTest opens this menu from btn_shayba and expects txt_fio to show the operator
        // and btn_tarix to open Tarix_oyna.
        super(R.layout.activity_bolim_shayba2,
                new int[]{R.id.btn_bunker_qoyish, R.id.btn_mahsulot, R.id.btn_stanok_boshatish, R.id.btn_yog_quyish},
                Shayba_bunker_boshatish.class, Shayba_mahsulot.class, Shayba_stanok_boshatish.class, Shayba_yog_quyish.class);
    }
}
