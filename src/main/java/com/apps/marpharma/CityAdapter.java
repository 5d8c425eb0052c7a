package com.apps.marpharma;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps.marpharma.models.City;

import java.util.ArrayList;

/**
 * The city names of the picker dialog, one row per city in the order of the given list.
 */
public class CityAdapter extends ArrayAdapter<City> {

    public CityAdapter(Activity activity, ArrayList<City> cities) {
        super(activity, android.R.layout.simple_list_item_1, cities);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView rowView = (TextView) super.getView(position, convertView, parent);
        rowView.setText(getItem(position).getName());
        rowView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Oswald.otf"));
        return rowView;
    }
}
