package com.valmera.gold_valley_zavod.rezba.bunker_qoyish;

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
 * Adapter for Rezba_bunker_list rows on item_bunker_bosh: name, shrup name, tara and remainder
 * (shown followed by one space, as in Uch_bunker_adapter).
 * Filtering is a case-insensitive substring match on getNomi over the list given to the
 * constructor.
 */
public class Rezba_bunker_adapter extends BaseAdapter implements Filterable {
    private int layout;
    Context context;
    CustomFilter customFilter;
    ArrayList<Rezba_bunker_list> menu_lists;
    /**
     * null means no query is active; getCount and getItem then use menu_lists.
     */
    ArrayList<Rezba_bunker_list> filters = null;
    ArrayList<Rezba_bunker_list> temp_array;

    public Rezba_bunker_adapter(Context context, int layout, ArrayList<Rezba_bunker_list> menu_lists) {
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
    public Rezba_bunker_list getItem(int i) {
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
            holder.txt_shrup = (TextView) view.findViewById(R.id.txt_shrup);
            holder.txt_bunker_tarasi = (TextView) view.findViewById(R.id.txt_bunker_tarasi);
            holder.txt_qoldiq = (TextView) view.findViewById(R.id.txt_qoldiq);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Rezba_bunker_list r_l_s_t = menu_lists.get(i);
        holder.txt_nomi.setText(r_l_s_t.getNomi());
        holder.txt_shrup.setText(r_l_s_t.getShrup_nomi());
        holder.txt_bunker_tarasi.setText(r_l_s_t.getTarasi());
        holder.txt_qoldiq.setText(String.format("%s ", r_l_s_t.getQoldiq()));

        return view;
    }

    public class ViewHolder {
        TextView txt_nomi;
        TextView txt_shrup;
        TextView txt_bunker_tarasi;
        TextView txt_qoldiq;
    }

    class CustomFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null && charSequence.length() > 0) {
                String value = charSequence.toString().toUpperCase();
                filters = new ArrayList<>();
                for (int i = 0; i < temp_array.size(); i++) {
                    if (temp_array.get(i).getNomi().toUpperCase().contains(value)) {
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
            menu_lists = (ArrayList<Rezba_bunker_list>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
