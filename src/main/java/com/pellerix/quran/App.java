/*
 * Starts the Mobile Ads SDK when the process starts and holds references to the reciters and
 * settings screens. LanguageActivity reads both references after a language change so it can
 * finish those screens.
 */
package com.pellerix.quran;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class App extends Application {
    RecitersActivity recitersActivity;
    SettingsActivity settingsActivity;

    public SettingsActivity getSettingsActivity() {
        return settingsActivity;
    }

    public void setSettingsActivity(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public RecitersActivity getRecitersActivity() {
        return recitersActivity;
    }

    public void setRecitersActivity(RecitersActivity recitersActivity) {
        this.recitersActivity = recitersActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs once per process, before any activity is created. The completion callback
        // ignores the returned status.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
