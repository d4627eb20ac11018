/*
 * The constructor passes Bolim_menyu a layout, three button ids and three screen classes, listed
 * in the same order, and the class adds nothing more.
 */
package com.valmera.gold_valley_zavod.ruchnoy_rabota;

import com.valmera.gold_valley_zavod.Bolim_menyu;
import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.boshatish.RuchnoyStanokBoshatish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.bunker_tokish.RuchnoyBunkerTokish;
import com.valmera.gold_valley_zavod.ruchnoy_rabota.mahsulot.RuchnoyMahsulot;

/**
 * Menu screen for the manual work section ("Ручная сборка").
 */
public class RuchnoyRabotaActivity extends Bolim_menyu {

    public RuchnoyRabotaActivity() {
        // MainMenuTest opens this menu from btn_ruchnoy_rabota and checks txt_fio and btn_tarix on
        // it.
        super(R.layout.activity_ruchnoy_rabota,
                new int[]{R.id.btn_bunker_qoyish, R.id.btn_mahsulot, R.id.btn_stanok_boshatish},
                RuchnoyBunkerTokish.class, RuchnoyMahsulot.class, RuchnoyStanokBoshatish.class);
    }
}
