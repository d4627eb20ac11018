/*
 * Backs a filterable list of Press_royh_list items, showing only each item's name in txt_nomi. It
 * keeps two references: temp_array holds the full list and menu_lists holds the rows currently
 * shown. The filter always searches temp_array and then replaces menu_lists with the matches, so
 * the count, items and rows all follow the latest filter.
 */
package com.valmera.gold_valley_zavod.press.mahsulot.royh;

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

public class Press_royh_adapter extends BaseAdapter implements Filterable {
    /**
     * Both start as the same list object the caller passed in, and temp_array is never reassigned;
     * only menu_lists is swapped by the filter.
     */
    ArrayList<Press_royh_list> menu_lists, temp_array;
    Context context;
    private int layout;
    CustomFilter customFilter;

    public Press_royh_adapter(Context context, int layout, ArrayList<Press_royh_list> arrayList) {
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
    public Press_royh_list getItem(int position) {
        return menu_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the currently shown list, so after filtering the same item can
        // get a different id.
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards, so every caller shares one filter.
        if (customFilter == null) {
            customFilter = new CustomFilter();
        }
        return customFilter;
    }

    public class ViewHolder {
        TextView txt_nomi;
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

            view.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so the holder created above is
            // discarded in that case.
            holder = (ViewHolder) view.getTag();
        }
        Press_royh_list list = menu_lists.get(position);
        holder.txt_nomi.setText(list.getNomi());
        return view;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint publishes the full list, which clears any earlier filter.
            if (constraint != null && constraint.length() > 0) {
                // Both sides are upper-cased, so the match ignores case: "pre" matches "Press 3".
                String upperString = constraint.toString().toUpperCase();
                ArrayList<Press_royh_list> filtered = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(upperString)) {
                        Press_royh_list list = temp_array.get(i);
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
            // Swapping the shown list and notifying makes getCount, getItem and getView reflect
            // the new results.
            menu_lists = (ArrayList<Press_royh_list>) results.values;
            notifyDataSetChanged();
        }
    }
}
