/*
 * Lists press machines in a searchable picker: Royh_adapter inflates or reuses each row view and
 * fills txt_nomi with nomi, and its filter matches the search text against that name, case aside.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish.stanok;

import android.content.Context;

import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Stanok_list rows; shows the machine name in txt_nomi.
 */
public class Stanok_adapter extends Royh_adapter<Stanok_list> {

    public Stanok_adapter(Context context, int layout, ArrayList<Stanok_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Stanok_list row) {
        return row.getNomi();
    }
}
