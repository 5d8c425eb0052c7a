/*
 * Holds one pharmacy's or list header's text fields plus an isSection flag, and can be passed
 * between Android components as a Parcelable. Its only constructor reads from a Parcel, and the
 * setters fill or change fields afterwards. writeToParcel and readFromParcel handle nine strings
 * in the same order.
 */
package com.apps.marpharma.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Pharmacy implements Parcelable {

    private String name;
    private String address;
    private String district;
    private String city;
    private String telephone;
    private String coordinates;
    private String onDuty;
    private String onDutyDay;
    /**
     * Not written to or read from the parcel, so a Pharmacy built by createFromParcel starts with
     * false whatever the source held.
     */
    private boolean isSection;
    private String timestamp;

    /**
     * This is the sole constructor, so every instance is filled from a Parcel. Any field not in
     * the parcel keeps its Java default.
     */
    public Pharmacy(Parcel in){
        readFromParcel(in);
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistrict() {return district;}
    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {return city;}
    public void setCity(String city) {this.city = city;}

    public String getTelephone() {return telephone;}
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCoordinates() {
        return coordinates;
    }
    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getOnDuty() {return onDuty;}
    public void setOnDuty(String onDuty) {
        this.onDuty = onDuty;
    }

    /**
     * PharmacyAdapter treats "1" (in any case) as the day shift for header rows outside its named
     * cities.
     */
    public String getOnDutyDay() {return onDutyDay;}
    public void setOnDutyDay(String onDutyDay) {
        this.onDutyDay = onDutyDay;
    }

    public boolean getIsSection() {
        return isSection;
    }
    public void setIsSection(boolean isSection) {
        this.isSection = isSection;
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes nine strings in field order and skips isSection. readFromParcel must match this
        // order exactly.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(district);
        dest.writeString(city);
        dest.writeString(telephone);
        dest.writeString(coordinates);
        dest.writeString(onDuty);
        dest.writeString(onDutyDay);
        dest.writeString(timestamp);
    }

    public static final Parcelable.Creator<Pharmacy> CREATOR
            = new Parcelable.Creator<Pharmacy>() {
        @Override
        public Pharmacy createFromParcel(Parcel in) {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size) {
            return new Pharmacy[size];
        }
    };

    /**
     * Reads back the same nine strings in write order and leaves isSection as it was.
     */
    public void readFromParcel(Parcel in){
        name = in.readString();
        address = in.readString();
        district = in.readString();
        city = in.readString();
        telephone = in.readString();
        coordinates = in.readString();
        onDuty = in.readString();
        onDutyDay = in.readString();
        timestamp = in.readString();
    }
}
