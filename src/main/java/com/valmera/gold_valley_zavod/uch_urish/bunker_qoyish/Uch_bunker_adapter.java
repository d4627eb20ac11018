/*
 * Backs a list of Uch_bunker_list rows, showing each row's getNomi, getShrup_nomi, getTarasi and
 * getQoldiq values, and narrows the rows with a name search. menu_lists feeds the rows, while
 * temp_array keeps the list passed to the constructor. The filter searches temp_array and replaces
 * menu_lists with its result, so clearing the query brings every item back.
 */
package com.valmera.gold_valley_zavod.uch_urish.bunker_qoyish;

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

public class Uch_bunker_adapter extends BaseAdapter implements Filterable {
    private int layout;
    Context context;
    CustomFilter customFilter;
    ArrayList<Uch_bunker_list> menu_lists;
    ArrayList<Uch_bunker_list> temp_array;

    public Uch_bunker_adapter(Context context, int layout, ArrayList<Uch_bunker_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        // temp_array starts as the same object as menu_lists; only the filter later points
        // menu_lists at a different list.
        temp_array = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // This counts the current, possibly filtered list, so positions passed to getItem and
        // getView index into menu_lists, not temp_array.
        return menu_lists.size();
    }

    @Override
    public Uch_bunker_list getItem(int i) {
        return menu_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        // The filter is built on the first request and reused afterwards.
        if (customFilter == null)
            customFilter = new CustomFilter();
        else
            return customFilter;
        return customFilter;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layout, null);
            // The four views are looked up only when a row is inflated; recycled rows reuse the
            // holder stored in their tag.
            holder.txt_nomi = (TextView) view.findViewById(R.id.txt_nomi);
            holder.txt_shrup = (TextView) view.findViewById(R.id.txt_shrup);
            holder.txt_qoldiq = (TextView) view.findViewById(R.id.txt_qoldiq);
            holder.txt_bunker_tarasi = (TextView) view.findViewById(R.id.txt_bunker_tarasi);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Uch_bunker_list list = menu_lists.get(i);
        holder.txt_nomi.setText(list.getNomi());
        holder.txt_shrup.setText(list.getShrup_nomi());
        holder.txt_bunker_tarasi.setText(list.getTarasi());
        // The qoldiq value gets one trailing space, so "12" is shown as "12 ".
        holder.txt_qoldiq.setText(String.format("%s ", list.getQoldiq()));


        return view;
    }

    public class ViewHolder {
        TextView txt_nomi;
        TextView txt_bunker_tarasi;
        TextView txt_shrup;
        TextView txt_qoldiq;

    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A null or empty query resets to temp_array.
            if (charSequence != null && charSequence.length() > 0) {
                // The name and the query are both upper-cased, so the query "bun" matches the name
                // "Bunker 1".
                String value = charSequence.toString().toUpperCase();
                ArrayList<Uch_bunker_list> filtered = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(value)) {
                        Uch_bunker_list bunker_list = temp_array.get(i);
                        filtered.add(bunker_list);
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
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // This is called on the UI thread after filtering. notifyDataSetChanged makes the list
            // re-read getCount and redraw from the new menu_lists.
            menu_lists = (ArrayList<Uch_bunker_list>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
