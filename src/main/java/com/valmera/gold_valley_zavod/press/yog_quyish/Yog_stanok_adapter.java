/*
 * Shows a list of Yog_stanok_list items by their getNomi() text and narrows it with a
 * case-insensitive substring filter. The constructor's list is kept in temp_array as the source
 * for filtering, while menu_lists holds what the view currently shows. CustomFilter builds a
 * result list from temp_array, and publishResults swaps it into menu_lists before asking the list
 * view to redraw.
 */
package com.valmera.gold_valley_zavod.press.yog_quyish;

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

/**
 * List adapter over Yog_stanok_list items with a name filter.
 */
public class Yog_stanok_adapter extends BaseAdapter implements Filterable {

    /**
     * The list currently displayed; getCount, getItem and getView all read it, and publishResults
     * replaces it after each filter pass.
     */
    ArrayList<Yog_stanok_list> menu_lists;
    /**
     * The list handed to the constructor, which filtering scans and never reassigns, so clearing
     * the constraint can bring back every item.
     */
    ArrayList<Yog_stanok_list> temp_array;
    Context context;
    private int layout;

    CustomFilter customFilter;

    /**
     * Both fields start as the same list object, so until a filter runs getCount returns
     * menu_list.size().
     */
    public Yog_stanok_adapter(Context context, int layout, ArrayList<Yog_stanok_list> menu_list) {
        this.context = context;
        this.menu_lists = menu_list;
        this.temp_array = menu_list;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Yog_stanok_list getItem(int position) {
        return menu_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {

        // Built lazily on first request and then reused for every later call.
        if(customFilter == null)
        {
            customFilter = new CustomFilter();
        }

        return customFilter;
    }

    public class ViewHolder
    {
        TextView txt_nomi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is thrown away when convertView is recycled; the holder stored in the
        // row's tag at inflation is used instead.
        ViewHolder holder = new ViewHolder();
        View row = convertView;
        if (convertView == null) {
            LayoutInflater inflaterView = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflaterView.inflate(layout, null);
            holder.txt_nomi = (TextView) row.findViewById(R.id.txt_nomi);
            row.setTag(holder);
        } else holder = (ViewHolder) row.getTag();


        Yog_stanok_list menu = menu_lists.get(position);
        holder.txt_nomi.setText(menu.getNomi());

        return row;
    }

    class CustomFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // A null or empty constraint restores the full list.
            if (constraint != null && constraint.length() > 0) {
                // Constraint and each name are both upper-cased, so "ab" matches "Tabel" because
                // "TABEL" contains "AB".
                String filterPattern = constraint.toString().toUpperCase();
                ArrayList<Yog_stanok_list> filtered = new ArrayList<>();

                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(filterPattern)) {
                        Yog_stanok_list w = temp_array.get(i);
                        filtered.add(w);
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

            // Swapping the displayed list and then notifying makes the view call getCount and
            // getView again over the new contents.
            menu_lists = (ArrayList<Yog_stanok_list>) results.values;
            notifyDataSetChanged();

        }
    }
}
