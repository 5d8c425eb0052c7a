/*
 * Rows come straight from the list that addDrug appends to, so a row's position is the order in
 * which its drug was added, and getItemId is that same position. Each row uses the platform's
 * two-line layout: the designation above and both prices below.
 */
package com.apps.marpharma;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.marpharma.models.Drug;

import java.util.ArrayList;

/**
 * One row per drug, with its name and its prices. Like PharmacyAdapter, it shows only what is
 * added through addDrug, not the list given to the constructor.
 */
public class DrugAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Drug> drugs = new ArrayList<>();

    public DrugAdapter(Activity activity, ArrayList<Drug> drugs) {
        this.activity = activity;
    }

    public void addDrug(Drug drug) {
        drugs.add(drug);
    }

    @Override
    public int getCount() {
        return drugs.size();
    }

    @Override
    public Object getItem(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            // The font is set on both lines once, when the row is inflated; recycled rows keep it
            // and only get new text below.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald.otf");
            ((TextView) rowView.findViewById(android.R.id.text1)).setTypeface(typeface);
            ((TextView) rowView.findViewById(android.R.id.text2)).setTypeface(typeface);
        }
        Drug drug = drugs.get(position);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(drug.getDesignation());
        ((TextView) rowView.findViewById(android.R.id.text2)).setText("PPV : " + drug.getPpv() + " DH   PPC : " + drug.getPpc() + " DH");
        return rowView;
    }
}
