package com.valmera.gold_valley_zavod.shayba.mahsulot;

import android.content.Context;

import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Shayba_band_stanok_list rows; shows the machine name in txt_nomi.
 */
public class Shayba_band_stanok_adapter extends Royh_adapter<Shayba_band_stanok_list> {

    public Shayba_band_stanok_adapter(Context context, int layout, ArrayList<Shayba_band_stanok_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Shayba_band_stanok_list row) {
        return row.getStanok_nomi();
    }
}
