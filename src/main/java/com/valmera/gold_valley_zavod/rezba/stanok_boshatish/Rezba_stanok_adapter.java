package com.valmera.gold_valley_zavod.rezba.stanok_boshatish;

import android.content.Context;

import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Rezba_stanok_list rows; shows the name in txt_nomi, so it works with both
 * item_stanok_bosh and item_bunker_bosh.
 */
public class Rezba_stanok_adapter extends Royh_adapter<Rezba_stanok_list> {

    public Rezba_stanok_adapter(Context context, int layout, ArrayList<Rezba_stanok_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Rezba_stanok_list row) {
        return row.getNomi();
    }
}
