/*
 * Holds one reciter's name, server, rewaya and suras strings, and is Parcelable so it can be
 * passed as the "RECITER" extra. The download screen uses the name both as its title and as a
 * folder name in each saved file's path.
 */
package com.pellerix.quran;

import android.os.Parcel;
import android.os.Parcelable;

public class Reciter implements Parcelable {
    private String name;
    private String server;
    private String rewaya;
    private String suras;

    public String getName() {
        return name;
    }

    String getServer() {
        return server;
    }

    String getRewaya() {
        return rewaya;
    }

    String getSuras() {
        return suras;
    }

    Reciter(String name, String server, String rewaya, String suras) {
        this.name = name;
        this.server = server;
        this.rewaya = rewaya;
        this.suras = suras;
    }

    /**
     * The Parcel is read in the same order writeToParcel writes it (name, server, rewaya, suras).
     * The two methods must change together, or the fields would be swapped.
     */
    private Reciter(Parcel in) {
        name = in.readString();
        server = in.readString();
        rewaya = in.readString();
        suras = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(server);
        dest.writeString(rewaya);
        dest.writeString(suras);
    }

    @Override
    public int describeContents() {
        // Only strings are written, so there is nothing special to report.
        return 0;
    }

    public static final Creator<Reciter> CREATOR = new Creator<Reciter>() {
        @Override
        public Reciter createFromParcel(Parcel in) {
            return new Reciter(in);
        }

        @Override
        public Reciter[] newArray(int size) {
            return new Reciter[size];
        }
    };
}
