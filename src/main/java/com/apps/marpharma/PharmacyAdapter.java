/*
 * Feeds a ListView with pharmacy rows and section-header rows from a single list, recording header
 * positions in a sorted set. addPharmacy and addSection append to the list and refresh the view.
 * getItemViewType tells the ListView which positions are headers, so recycled rows keep the right
 * layout, and getView fills each row by its type. Header text depends on the header's city, on
 * pharmacyType, and on the public dayLabel, nightLabel and dutyIndex fields, which callers set
 * before rows are drawn.
 */
package com.apps.marpharma;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.apps.marpharma.models.Pharmacy;

import java.util.ArrayList;
import java.util.TreeSet;

public class PharmacyAdapter extends ArrayAdapter {

    private String pharmacyType = "";
    /**
     * Time text shown beside day and night headers; the caller sets it before rows are drawn.
     */
    public String nightLabel = "";
    public String dayLabel = "";
    /**
     * Header position that gets the night label in Marrakech and Casablanca lists. Its default of
     * 0 is also the position checked first for the day label, so a night header only appears once
     * this is set to another header position.
     */
    public int dutyIndex = 0;
    private final Activity activity;
    /**
     * Backs getCount, getItem and getView. It starts empty and grows only through addPharmacy and
     * addSection, not from the list passed to the constructor.
     */
    private ArrayList<Pharmacy> pharmacies;
    /**
     * Positions in pharmacies that hold header rows. The set is sorted so that headSet can count
     * the headers before a given position.
     */
    private TreeSet<Integer> separatorPositions = new TreeSet<Integer>();

    /**
     * One holder type serves both layouts. Pharmacy rows fill name, address, telephone and
     * separator, header rows fill state and time, and the unused fields stay null.
     */
    static class ViewHolder {
        TextView nameView;
        TextView addressView;
        TextView telephoneView;
        TextView stateView;
        TextView timeView;
        View separatorView;
    }

    public PharmacyAdapter(Activity activity, ArrayList<Pharmacy> pharmacies, String pharmacyType) {
        super(activity, R.layout.pharmacy_custom_list_cell, pharmacies);
        this.activity = activity;
        this.pharmacies = new ArrayList<>();
        this.pharmacyType = pharmacyType;
    }

    public Pharmacy getPharmacy(int i)
    {
        return pharmacies.get(i);
    }

    public void addPharmacy(Pharmacy p)
    {
        pharmacies.add(p);
        this.notifyDataSetChanged();
    }

    /**
     * Converts a list position into an index among pharmacy rows by subtracting the number of
     * headers before it. Example: with headers at {0, 3}, position 5 gives 5 − 2 = 3, and position
     * 3 gives 3 − 1 = 2.
     */
    public int toDataIndex(int position) {
        return position - separatorPositions.headSet(position).size();
    }

    /**
     * Records the new header at the last index. Since the list only grows at its end, recorded
     * positions stay valid.
     */
    public void addSection(Pharmacy section)
    {
        pharmacies.add(section);
        separatorPositions.add(pharmacies.size() - 1);
        this.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, pharmacy row (0) and header (1), so the ListView only recycles a row
        // into a position of the same type.
        return 2;
    }

    @Override
    public int getCount() {
        return pharmacies.size();
    }

    @Override
    public Object getItem(int position) {
        return getPharmacy(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return separatorPositions.contains(position) ? 1:0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Pharmacy pharmacy = pharmacies.get(position);
        Typeface myTypeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Oswald.otf");

        View rowView = convertView;
        ViewHolder holder = null;

        int type = getItemViewType(position);

        if(convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            holder = new ViewHolder();

            switch (type) {
                case 0:
                    rowView = inflater.inflate(R.layout.pharmacy_custom_list_cell, null, true);
                    holder.separatorView = rowView.findViewById(R.id.separatorView);
                    holder.nameView = (TextView) rowView.findViewById(R.id.nameTextView);
                    holder.addressView = (TextView) rowView.findViewById(R.id.addressTextView);
                    holder.telephoneView = (TextView) rowView.findViewById(R.id.telephoneTextView);
                    holder.nameView.setTypeface(myTypeFace);
                    holder.addressView.setTypeface(myTypeFace);
                    holder.telephoneView.setTypeface(myTypeFace);
                    break;
                case 1:
                    rowView = inflater.inflate(R.layout.list_items_separator, null, true);
                    holder.stateView = (TextView) rowView.findViewById(R.id.stateTextView);
                    holder.timeView = (TextView) rowView.findViewById(R.id.timeTextView);
                    holder.stateView.setTypeface(myTypeFace);
                    holder.timeView.setTypeface(myTypeFace);
                    break;
            }
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        switch (type) {
            case 0:
                holder.nameView.setText(pharmacy.getName());
                holder.addressView.setText(pharmacy.getAddress());
                holder.telephoneView.setText(pharmacy.getTelephone());

                break;
            case 1:
                // Header text is chosen by city, and getCity must not be null. For Marrakech and
                // Casablanca, when pharmacyType == "ON DUTY PHARMACIES" holds, position 0 gets the
                // day label and position dutyIndex gets the night label; every other header shows
                // its district. Example with dutyIndex 4: headers at 0, 4 and 7 read "Du jour",
                // "De nuit" and "Quartier X".
                if (pharmacy.getCity().equalsIgnoreCase("Marrakech")==true){
                    Log.i("_index1",dutyIndex + "");
                    Log.i("_index2",position + pharmacy.getName());
                    //morning
                    if(position == 0 && pharmacyType == "ON DUTY PHARMACIES"){
                        holder.stateView.setText("Du jour");
                        holder.timeView.setText(dayLabel);
                    }else{
                        //night
                        if (position == dutyIndex && pharmacyType == "ON DUTY PHARMACIES") {
                            holder.stateView.setText("De nuit");
                            holder.timeView.setText(nightLabel);
                        } else {
                            holder.stateView.setText("Quartier " + pharmacy.getDistrict());
                            holder.timeView.setText("");
                        }
                    }
                }else if (pharmacy.getCity().equalsIgnoreCase("Mekn\u00e8s")==true){
                    Log.i("_index1",dutyIndex + "");
                    Log.i("_index2",position + pharmacy.getName());
                    if(position == 0 && pharmacyType == "ON DUTY PHARMACIES"){
                        holder.stateView.setText("De nuit");
                        holder.timeView.setText(nightLabel);
                    }else{
                        holder.stateView.setText("Quartier " + pharmacy.getDistrict());
                        holder.timeView.setText("");
                    }
                }else if (pharmacy.getCity().equalsIgnoreCase("Agadir")==true){
                    Log.i("_index1",dutyIndex + "");
                    Log.i("_index2",position + pharmacy.getName());
                    if(position == 0 && pharmacyType == "ON DUTY PHARMACIES"){
                        holder.stateView.setText("De nuit");
                        holder.timeView.setText(nightLabel);
                    }else{
                        // A district of "Ville Agadir" is shown as is, without the "Quartier "
                        // prefix. getDistrict must not be null here.
                        if(pharmacy.getDistrict().equalsIgnoreCase("Ville Agadir")==true){
                            holder.stateView.setText(pharmacy.getDistrict());
                        }else{
                            holder.stateView.setText("Quartier " + pharmacy.getDistrict());
                        }
                        holder.timeView.setText("");
                    }
                }else if (pharmacy.getCity().equalsIgnoreCase("Casablanca")==true){
                    Log.i("_index1",dutyIndex + "");
                    Log.i("_index2",position + pharmacy.getName());
                    //morning
                    if(position == 0 && pharmacyType == "ON DUTY PHARMACIES"){
                        holder.stateView.setText("Du jour");
                        holder.timeView.setText(dayLabel);
                    }else{
                        //night
                        if (position == dutyIndex && pharmacyType == "ON DUTY PHARMACIES") {
                            holder.stateView.setText("De nuit");
                            holder.timeView.setText(nightLabel);
                        } else {
                            holder.stateView.setText("Quartier " + pharmacy.getDistrict());
                            holder.timeView.setText("");
                        }
                    }
                }else{
                    // Any other city ignores position: it picks day when onDutyDay is "1" (in any
                    // case) and night otherwise. getOnDutyDay must not be null.
                    if(pharmacy.getOnDutyDay().equalsIgnoreCase("1")==true){
                        holder.stateView.setText("Du jour");
                        holder.timeView.setText(dayLabel);
                    }else{
                        holder.stateView.setText("De nuit");
                        holder.timeView.setText(nightLabel);
                    }
                }

                break;
        }

        return rowView;
    }
}
