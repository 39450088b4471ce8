/*
 * Carries one language's code and its three JSON texts from LanguageActivity to later screens. The
 * code also chooses the locale used to format numbers on the download screen.
 */
package com.pellerix.quran;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Each "Json" field holds the JSON text itself, read from raw resources. It is Parcelable so it
 * can travel as the "LANGUAGE" intent extra.
 */
public class Language implements Parcelable {

    private String languageCode;
    private String surasNamesJson;
    private String recitersJson;
    private String radiosJson;

    Language(String languageCode, String surasNamesJson, String recitersJson,
             String radiosJson) {
        this.languageCode = languageCode;
        this.surasNamesJson = surasNamesJson;
        this.recitersJson = recitersJson;
        this.radiosJson = radiosJson;
    }

    String getRecitersJson() {
        return recitersJson;
    }

    String getLanguageCode() {
        return languageCode;
    }

    String getSurasNamesJson() {
        return surasNamesJson;
    }

    public String getRadiosJson() {
        return radiosJson;
    }

    /**
     * Fields are read in the same order writeToParcel writes them: code, sura names, reciters,
     * radios. Reordering one side without the other would silently swap the JSON texts.
     */
    private Language(Parcel in) {
        languageCode = in.readString();
        surasNamesJson = in.readString();
        recitersJson = in.readString();
        radiosJson = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(languageCode);
        dest.writeString(surasNamesJson);
        dest.writeString(recitersJson);
        dest.writeString(radiosJson);
    }

    @Override
    public int describeContents() {
        // There are no file descriptors to report, only strings.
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
