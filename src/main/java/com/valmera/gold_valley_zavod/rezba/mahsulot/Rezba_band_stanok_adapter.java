/*
 * Lists rezba machines in a searchable picker: Royh_adapter inflates or reuses each row from the
 * given layout and fills txt_nomi, and its filter keeps rows whose name holds the search text,
 * case aside.
 */
package com.valmera.gold_valley_zavod.rezba.mahsulot;

import android.content.Context;

import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Rezba_band_stanok_list rows; shows the machine name in txt_nomi.
 */
public class Rezba_band_stanok_adapter extends Royh_adapter<Rezba_band_stanok_list> {

    public Rezba_band_stanok_adapter(Context context, int layout, ArrayList<Rezba_band_stanok_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Rezba_band_stanok_list row) {
        // The name comes from getStanok_nomi, so both the shown text and the search use the
        // machine name.
        return row.getStanok_nomi();
    }
}
