/*
 * Binds bunker rows to a searchable picker: Royh_adapter inflates or reuses each row view and
 * calls korsat on it, and its filter keeps rows whose nomi holds the search text, case aside.
 */
package com.valmera.gold_valley_zavod.boyash.bunker_boshatish;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;
import com.valmera.gold_valley_zavod.Royh_adapter;

import java.util.ArrayList;

/**
 * Adapter for Boyash_bunker_list rows on item_bunker_bosh: name, shrup name, tara and remainder
 * (shown followed by one space, as in Uch_bunker_adapter).
 */
public class Boyash_bunker_adapter extends Royh_adapter<Boyash_bunker_list> {

    public Boyash_bunker_adapter(Context context, int layout, ArrayList<Boyash_bunker_list> menu_lists) {
        super(context, layout, menu_lists);
    }

    @Override
    protected String nomi(Boyash_bunker_list row) {
        return row.getNomi();
    }

    @Override
    protected void korsat(View view, Boyash_bunker_list row) {
        // super.korsat fills txt_nomi. The layout must also have txt_shrup, txt_bunker_tarasi and
        // txt_qoldiq, or findViewById returns null and setText throws. A null remainder shows as
        // "null ".
        super.korsat(view, row);
        ((TextView) view.findViewById(R.id.txt_shrup)).setText(row.getShrup_nomi());
        ((TextView) view.findViewById(R.id.txt_bunker_tarasi)).setText(row.getTarasi());
        ((TextView) view.findViewById(R.id.txt_qoldiq)).setText(String.format("%s ", row.getQoldiq()));
    }
}
