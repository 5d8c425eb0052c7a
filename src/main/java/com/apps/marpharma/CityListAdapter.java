/*
 * Keeps every added city in one list and the rows on screen in a second list of indexes into it,
 * so a search never removes a city. addCity appends to both lists. The Filter builds a fresh index
 * list from a case-insensitive substring match, and publishResults swaps it in. getItem and
 * getView both go through that index list, so a row position and a city index agree only while
 * nothing is filtered out.
 */
package com.apps.marpharma;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.apps.marpharma.models.City;

import java.util.ArrayList;
import java.util.List;

/**
 * The cities of CitiesList, filtered on their name by the search box. Rows show only the cities
 * that match, so getCityIndex turns a row into the city's index in the added list.
 */
public class CityListAdapter extends BaseAdapter implements Filterable {

    private final Activity activity;
    // Filled only through addCity, in the caller's order, so its indexes are the caller's.
    private final ArrayList<City> cities = new ArrayList<>();
    /**
     * Position i on screen shows cities.get(shownIndexes.get(i)), and the size of this list is the
     * row count.
     */
    private List<Integer> shownIndexes = new ArrayList<>();

    public CityListAdapter(Activity activity, ArrayList<City> cities) {
        this.activity = activity;
    }

    public void addCity(City city) {
        cities.add(city);
        shownIndexes.add(cities.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * For cities Agadir, Marrakech and Rabat searched with "ra", shownIndexes is [1, 2], so row 0
     * gives index 1, Marrakech.
     */
    public int getCityIndex(int position) {
        return shownIndexes.get(position);
    }

    @Override
    public int getCount() {
        return shownIndexes.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(getCityIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView rowView = (TextView) convertView;
        if (rowView == null) {
            rowView = (TextView) activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            // Only a freshly inflated row gets the font; a recycled row already has it and only
            // gets new text.
            rowView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald.otf"));
        }
        rowView.setText(((City) getItem(position)).getName());
        return rowView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased, so the match ignores case. An empty or blank search
                // is contained in every name, so it shows all cities again.
                String searched = constraint.toString().trim().toLowerCase();
                List<Integer> matches = new ArrayList<>();
                for (int i = 0; i < cities.size(); i++) {
                    if (cities.get(i).getName().toLowerCase().contains(searched)) matches.add(i);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownIndexes = (List<Integer>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
