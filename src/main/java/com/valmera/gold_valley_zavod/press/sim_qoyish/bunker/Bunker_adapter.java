/*
 * Backs a filterable list of bunker rows, showing each row's name, remaining amount, tare and
 * shrup name. temp_array keeps the full list and menu_lists holds the rows shown; the filter
 * searches temp_array by name and swaps menu_lists for the matches. The shrup name is shown only
 * when the remaining amount is non-empty and not zero.
 */
package com.valmera.gold_valley_zavod.press.sim_qoyish.bunker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valmera.gold_valley_zavod.R;

import java.util.ArrayList;

public class Bunker_adapter extends BaseAdapter implements Filterable {
    /**
     * Both point to the caller's list at first; only menu_lists is replaced by filtering, so the
     * full list stays available.
     */
    ArrayList<Bunker_list> menu_lists, temp_array;
    Context context;
    private int layout;
    CustomFilter customFilter;

    public Bunker_adapter(Context context, int layout, ArrayList<Bunker_list> arrayList) {
        this.context = context;
        this.menu_lists = arrayList;
        this.temp_array = arrayList;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Bunker_list getItem(int position) {
        return menu_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position in the current, possibly filtered, list is used as the id, so ids are not
        // stable across filters.
        return position;
    }

    @Override
    public Filter getFilter() {
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    public class ViewHolder {
        TextView txt_nomi, txt_qoldiq, txt_shrup, txt_bunker_tarasi;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View mView, ViewGroup parent) {
        View view = mView;
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(layout, null);

            holder.txt_nomi = view.findViewById(R.id.txt_nomi);
            holder.txt_qoldiq = view.findViewById(R.id.txt_qoldiq);
            holder.txt_shrup = view.findViewById(R.id.txt_shrup);
            holder.txt_bunker_tarasi = view.findViewById(R.id.txt_bunker_tarasi);

            view.setTag(holder);
        } else {
            // On a recycled row, the holder stored in the tag replaces the new one made above.
            holder = (ViewHolder) view.getTag();
        }
        Bunker_list list = menu_lists.get(position);
        holder.txt_nomi.setText(list.getNomi());
        // Qoldiq and Tarasi are set as text, so they are shown exactly as stored.
        holder.txt_qoldiq.setText(list.getQoldiq());
        holder.txt_bunker_tarasi.setText(list.getTarasi());
        // An empty bunker shows no shrup name: a remaining value of " 0 " trims to "0" and blanks
        // the field, while "0.5" or "12" shows the name. The blank text must be set explicitly
        // because recycled rows keep the previous row's text.
        if (list.getQoldiq().trim().equals("0 ") || list.getQoldiq().trim().equals("0") || list.getQoldiq().trim().equals("")){
            holder.txt_shrup.setText("");
        }else {
            holder.txt_shrup.setText(list.getShrup_nomi());
        }

        return view;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint falls back to the full list.
            if (constraint != null && constraint.length() > 0) {
                // Upper-casing both sides makes the name search case-insensitive: "bun" matches
                // "Bunker 2".
                String upperString = constraint.toString().toUpperCase();
                ArrayList<Bunker_list> filtered = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    // Only the name is searched; the remaining amount, tare and shrup fields are
                    // not matched.
                    if (temp_array.get(i).getNomi().toUpperCase().contains(upperString)) {
                        Bunker_list list = temp_array.get(i);
                        filtered.add(list);
                    }
                }
                results.count = filtered.size();
                results.values = filtered;
            } else {
                results.count = temp_array.size();
                results.values = temp_array;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the shown list and notifying redraws the rows and updates getCount and
            // getItem.
            menu_lists = (ArrayList<Bunker_list>) results.values;
            notifyDataSetChanged();
        }
    }
}
