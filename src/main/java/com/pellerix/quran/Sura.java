/*
 * Parcelable pair of a sura name and its URL, so that suras can be passed in intents and bundles.
 */
package com.pellerix.quran;

import android.os.Parcel;
import android.os.Parcelable;

public class Sura implements Parcelable {
    private String name;
    private String suraUrl;

    /**
     * Lets the URL be replaced after construction, while the name stays fixed.
     */
    void setSuraUrl(String url) {
        suraUrl = url;
    }

    Sura(String name, String url) {
        this.name = name;
        suraUrl = url;
    }

    public String getName() {
        return name;
    }

    String getSuraUrl() {
        return suraUrl;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other would swap the name and the URL.
     */
    private Sura(Parcel in) {
        name = in.readString();
        suraUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(suraUrl);
    }

    public static final Parcelable.Creator<Sura> CREATOR = new Parcelable.Creator<Sura>() {
        public Sura createFromParcel(Parcel in) {
            return new Sura(in);
        }

        public Sura[] newArray(int size) {
            return new Sura[size];
        }
    };
}
