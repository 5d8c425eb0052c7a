package com.apps.marpharma;

import android.app.Activity;

import com.apps.marpharma.models.City;

import java.util.ArrayList;

/**
 * The city names of the picker dialog, one row per city in the order of the given list, drawn as
 * CitiesList draws its rows.
 */
public class CityAdapter extends CityListAdapter {

    public CityAdapter(Activity activity, ArrayList<City> cities) {
        super(activity, cities);
        for (City city : cities) {
            addCity(city);
        }
    }
}
