package com.apps.marpharma.models;

import java.util.List;

/**
 * Wraps a list of pharmacies; getPharmacies returns null until setPharmacies is called.
 */
public class Pharmacies {

    private List<Pharmacy> pharmacies = null;

    public List<Pharmacy> getPharmacies() {
        return pharmacies;
    }

    public void setPharmacies(List<Pharmacy> pharmacies) {
        this.pharmacies = pharmacies;
    }
}
