package com.valmera.gold_valley_zavod.press.sim_qoyish.sim;

import android.content.Context;

import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Sim_list rows; shows the name in txt_nomi (item_sim or item_vanna).
 */
public class Sim_adapter extends Royh_adapter<Sim_list> {

    public Sim_adapter(Context context, int layout, ArrayList<Sim_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Sim_list row) {
        return row.getNomi();
    }
}
