package com.valmera.gold_valley_zavod.shayba.mahsulot;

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
 * Adapter for Shayba_band_stanok_list rows; shows the machine name in txt_nomi.
 * Filtering is a case-insensitive substring match on getStanok_nomi over the list given to the
 * constructor.
 */
public class Shayba_band_stanok_adapter extends BaseAdapter implements Filterable {
    private int layout;
    Context context;
    CustomFilter customFilter;
    ArrayList<Shayba_band_stanok_list> menu_lists;
    /**
     * null means no query is active; getCount and getItem then use menu_lists.
     */
    ArrayList<Shayba_band_stanok_list> filters = null;
    ArrayList<Shayba_band_stanok_list> temp_array;

    public Shayba_band_stanok_adapter(Context context, int layout, ArrayList<Shayba_band_stanok_list> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        temp_array = menu_lists;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        if (filters == null)
            return menu_lists.size();
        else
            return filters.size();
    }

    @Override
    public Shayba_band_stanok_list getItem(int i) {
        if (filters == null)
            return menu_lists.get(i);
        else
            return filters.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Filter getFilter() {
        if (customFilter == null)
            customFilter = new CustomFilter();
        return customFilter;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(layout, null);
            holder = new ViewHolder();
            holder.txt_nomi = (TextView) view.findViewById(R.id.txt_nomi);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Shayba_band_stanok_list r_l_s_t = menu_lists.get(i);
        holder.txt_nomi.setText(r_l_s_t.getStanok_nomi());

        return view;
    }

    public class ViewHolder {
        TextView txt_nomi;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null && charSequence.length() > 0) {
                String value = charSequence.toString().toUpperCase();
                filters = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getStanok_nomi().toUpperCase().contains(value)) {
                        filters.add(temp_array.get(i));
                    }
                }
                results.count = filters.size();
                results.values = filters;
            } else {
                results.count = temp_array.size();
                results.values = temp_array;
                filters = null;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            menu_lists = (ArrayList<Shayba_band_stanok_list>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
