package com.pellerix.quran;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Despite the field names, each "JsonFile" field holds the JSON text itself, read from raw
 * resources. It is Parcelable so it can travel as the "LANGUAGE" intent extra.
 */
public class Language implements Parcelable {

    private String languageCode;
    private String surasNamesJsonFile;
    private String recitersJsonFile;
    private String radiosJsonFile;

    Language(String languageCode, String surasNamesJsonFile, String recitersJsonFile,
             String radiosJsonFile) {
        this.languageCode = languageCode;
        this.surasNamesJsonFile = surasNamesJsonFile;
        this.recitersJsonFile = recitersJsonFile;
        this.radiosJsonFile = radiosJsonFile;
    }

    String getRecitersJsonFile() {
        return recitersJsonFile;
    }

    String getLanguageCode() {
        return languageCode;
    }

    String getSurasNamesJsonFile() {
        return surasNamesJsonFile;
    }

    public String getRadiosJsonFile() {
        return radiosJsonFile;
    }

    /**
     * The read order must match writeToParcel exactly. Swapping two lines on one side silently
     * swaps the fields.
     */
    private Language(Parcel in) {
        languageCode = in.readString();
        surasNamesJsonFile = in.readString();
        recitersJsonFile = in.readString();
        radiosJsonFile = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageCode);
        dest.writeString(surasNamesJsonFile);
        dest.writeString(recitersJsonFile);
        dest.writeString(radiosJsonFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return new Language(in);
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };
}
