/*
 * Backs a list view of Shayba_stanok_list rows, each showing its getNomi text, and narrows the
 * rows with a name search. The constructor keeps the given list in two fields: menu_lists is what
 * the rows read, and temp_array is the full set the filter searches. A filter pass builds a new
 * list of matches and swaps it into menu_lists. Because temp_array keeps the unfiltered items,
 * every later search starts again from all of them.
 */
package com.valmera.gold_valley_zavod.shayba.stanok_boshat;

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

public class Shayba_stanok_adapter extends BaseAdapter implements Filterable {
    private int layout;
    Context context;
    CustomFilter customFilter;
    ArrayList<Shayba_stanok_list> menu_lists;
    ArrayList<Shayba_stanok_list> temp_array;

    public Shayba_stanok_adapter(Context context, int layout, ArrayList<Shayba_stanok_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        // Both fields point to the same list object until the first filter result replaces
        // menu_lists.
        temp_array = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public Shayba_stanok_list getItem(int i) {
        return menu_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on the first call and reused after that, so every caller shares
        // one filter.
        if (customFilter == null)
            customFilter = new CustomFilter();
        else
            return customFilter;
        return customFilter;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A recycled row already carries its holder in its tag, so findViewById runs only when a
        // new row is inflated.
        View view = convertView;
        ViewHolder holder = new ViewHolder();
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layout, null);
            holder.txt_nomi = (TextView) view.findViewById(R.id.txt_nomi);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Shayba_stanok_list list = menu_lists.get(i);
        holder.txt_nomi.setText(list.getNomi());

        return view;
    }

    public class ViewHolder {
        TextView txt_nomi;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            // A null or empty query restores the whole temp_array.
            if (charSequence != null && charSequence.length() > 0) {
                // The query and each name are both upper-cased, so matching ignores case: query
                // "ab" matches the name "Cab" because "CAB" contains "AB".
                String value = charSequence.toString().toUpperCase();
                ArrayList<Shayba_stanok_list> matches = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(value)) {
                        Shayba_stanok_list bunker_list = temp_array.get(i);
                        matches.add(bunker_list);
                    }
                }
                results.count = matches.size();
                results.values = matches;
            } else {
                results.count = temp_array.size();
                results.values = temp_array;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Android calls this on the UI thread after performFiltering has run on a worker
            // thread. Swapping the list here and then notifying makes the rows redraw against the
            // new count.
            menu_lists = (ArrayList<Shayba_stanok_list>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
