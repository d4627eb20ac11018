package com.valmera.gold_valley_zavod;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * What the pickers' list adapters share: the rows given to the constructor, each shown through the
 * layout it is given (txt_nomi at least), and a filter that keeps the rows whose name holds the
 * search text, case aside. A subclass names the row's name and may show more of it.
 */
public abstract class Royh_adapter<T> extends BaseAdapter implements Filterable {
    private final int layout;
    private final Context context;
    private Filter filter;
    private ArrayList<T> menu_lists;
    private final ArrayList<T> temp_array;

    protected Royh_adapter(Context context, int layout, ArrayList<T> menu_lists) {
        this.context = context;
        this.menu_lists = menu_lists;
        temp_array = menu_lists;
        this.layout = layout;
    }

    /** The row's name: shown in txt_nomi and searched by the filter. */
    protected abstract String nomi(T row);

    /** Fills the row's views; txt_nomi alone unless a subclass shows more. */
    protected void korsat(View view, T row) {
        ((TextView) view.findViewById(R.id.txt_nomi)).setText(nomi(row));
    }

    @Override
    public int getCount() {
        return menu_lists.size();
    }

    @Override
    public T getItem(int i) {
        return menu_lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, null);
        korsat(view, menu_lists.get(i));
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    if (charSequence != null && charSequence.length() > 0) {
                        String value = charSequence.toString().toUpperCase();
                        ArrayList<T> filtered = new ArrayList<>();
                        for (T row : temp_array) {
                            if (nomi(row).toUpperCase().contains(value)) {
                                filtered.add(row);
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

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    menu_lists = (ArrayList<T>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
