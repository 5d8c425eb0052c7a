package com.apps.marpharma.models;

import java.util.List;

/**
 * Wraps a list of cities, as in {"cities":[...]}; getCities returns null when the key is absent.
 */
public class Cities {

    private List<City> cities = null;

    public List<City> getCities() {
        return cities;
    }
}
