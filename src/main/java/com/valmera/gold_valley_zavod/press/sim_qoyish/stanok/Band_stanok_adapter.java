/*
 * Lists busy press machines in a searchable picker: Royh_adapter inflates or reuses each row view
 * from the given layout and fills txt_nomi, and its filter keeps rows whose machine name holds the
 * search text, case aside.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish.stanok;

import android.content.Context;

import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Band_stanok_list rows; shows the machine name in txt_nomi.
 */
public class Band_stanok_adapter extends Royh_adapter<Band_stanok_list> {

    public Band_stanok_adapter(Context context, int layout, ArrayList<Band_stanok_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Band_stanok_list row) {
        // Only the machine name is searched, so typing a wire or bunker name does not match a row.
        return row.getNomi();
    }
}
