package com.apps.marpharma.models;

import java.util.List;

/**
 * Wraps a list of drugs, as in {"drugs":[...]}; getDrugs returns null when the key is absent.
 */
public class Drugs {

    private List<Drug> drugs = null;

    public List<Drug> getDrugs() {
        return drugs;
    }
}
