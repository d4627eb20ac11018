package com.valmera.gold_valley_zavod.uch_urish.mahsulot;

import android.content.Context;

import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Uch_band_stanok_list rows; shows the machine name in txt_nomi, so it works with
 * both item_stanok_bosh and item_stanok_band.
 */
public class Uch_band_stanok_adapter extends Royh_adapter<Uch_band_stanok_list> {

    public Uch_band_stanok_adapter(Context context, int layout, ArrayList<Uch_band_stanok_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Uch_band_stanok_list row) {
        return row.getStanok_nomi();
    }
}
