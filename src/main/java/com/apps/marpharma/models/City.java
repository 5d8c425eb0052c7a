/*
 * Holds a city's name, night and day schedule texts and on-duty date, and can be passed between
 * Android components as a Parcelable. writeToParcel and readFromParcel handle the four strings in
 * the same order, and CREATOR relies on that to rebuild a City.
 */
package com.apps.marpharma.models;

import android.os.Parcel;
import android.os.Parcelable;

public class City implements Parcelable {

    private String name;
    private String schedule_night;
    private String schedule_day;
    private String onduty_date;

    /**
     * Parameters run name, night, day, date, which is the parcel order.
     */
    public City(String name, String schedule_night, String schedule_day, String onduty_date) {
        this.name = name;
        this.schedule_night = schedule_night;
        this.schedule_day = schedule_day;
        this.onduty_date = onduty_date;
    }

    /**
     * Used by CREATOR, so each field is read in the exact order writeToParcel wrote it.
     */
    public City(Parcel in){
        readFromParcel(in);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScheduleDay() {
        return schedule_day;
    }

    public void setScheduleDay(String schedule_day) {
        this.schedule_day = schedule_day;
    }

    public String getScheduleNight() {
        return schedule_night;
    }

    public void setScheduleNight(String schedule_night) {
        this.schedule_night = schedule_night;
    }

    public String getOnduty_date() {
        return onduty_date;
    }

    public void setOnduty_date(String onduty_date) {
        this.onduty_date = onduty_date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is name, night, day, date. readFromParcel must read in this order, or values
        // land in the wrong fields.
        dest.writeString(name);
        dest.writeString(schedule_night);
        dest.writeString(schedule_day);
        dest.writeString(onduty_date);
    }

    public static final Parcelable.Creator<City> CREATOR
            = new Parcelable.Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    /**
     * Can also refill an existing City from a parcel; all four fields are overwritten.
     */
    public void readFromParcel(Parcel in){
        name = in.readString();
        schedule_night = in.readString();
        schedule_day = in.readString();
        onduty_date = in.readString();
    }
}
