/*
 * The entry screen where the language is chosen. On start, if a saved code exists and no
 * CHANGE_LANGUAGE extra is present, it skips the picker and goes straight to changeLanguage.
 * Otherwise it waits for a language button tap. changeLanguage switches the resource locale, loads
 * that language's three raw JSON resources into a Language, saves the code in Settings, starts
 * RecitersActivity and finishes the older screens along with itself.
 */
package com.pellerix.quran;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class LanguageActivity extends AppCompatActivity {

    static final String LANGUAGE = "LANGUAGE";
    public static final String CHANGE_LANGUAGE = "CHANGE_LANGUAGE";
    public static final String LANGUAGE_CODE = "LANGUAGE_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // This is null until a language has been chosen once.
        String languageCode = Settings.getInstance(this).getString(LANGUAGE_CODE);
        // The CHANGE_LANGUAGE extra forces the picker to show even when a code is saved.
        if (getIntent().hasExtra(CHANGE_LANGUAGE) || languageCode == null)
            return;
        changeLanguage(languageCode);
    }

    public void startTheApp(View view) {
        // Only these three view ids trigger a change. Taps on any other view do nothing.
        switch (view.getId()) {
            case R.id.arabic_language:
                changeLanguage("ar");
                break;
            case R.id.english_language:
                changeLanguage("en");
                break;
            case R.id.french_language:
                changeLanguage("fr");
                break;
        }
    }

    private void changeLanguage(String languageCode) {
        Locale locale = new Locale(languageCode);
        Configuration configuration = getResources().getConfiguration();
        // setLocale is used from API 17 on. Older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            configuration.setLocale(locale);
        else
            configuration.locale = locale;
        // Updating the configuration before starting RecitersActivity makes that screen load its
        // string resources in the chosen language.
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
        Intent startApp = new Intent(LanguageActivity.this, RecitersActivity.class);
        // A code other than "en", "ar" or "fr" leaves the intent without a LANGUAGE extra.
        switch (languageCode) {
            case "en":
                startApp.putExtra(LANGUAGE,
                        new Language("en",
                                readJsonFromResources(R.raw.en_suras_names),
                                readJsonFromResources(R.raw.en_reciters),
                                readJsonFromResources(R.raw.en_radios)));
                break;
            case "ar":
                startApp.putExtra(LANGUAGE,
                        new Language("ar",
                                readJsonFromResources(R.raw.ar_suras_names),
                                readJsonFromResources(R.raw.ar_reciters),
                                readJsonFromResources(R.raw.ar_radios)));
                break;
            case "fr":
                startApp.putExtra(LANGUAGE,
                        new Language("fr",
                                readJsonFromResources(R.raw.fr_suras_names),
                                readJsonFromResources(R.raw.fr_reciters),
                                readJsonFromResources(R.raw.fr_radios)));
                break;
        }
        // The code is saved so that the next launch skips the picker.
        Settings.getInstance(this).save(LANGUAGE_CODE, languageCode);
        startActivity(startApp);
        // Both screens are finished only when both references are set, so screens built in the
        // previous language do not stay in the back stack.
        if (((App) getApplication()).getRecitersActivity() != null && ((App) getApplication()).getSettingsActivity() != null) {
            ((App) getApplication()).getRecitersActivity().finish();
            ((App) getApplication()).getSettingsActivity().finish();
        }
        finish();
    }


    /**
     * Lines are joined without their line breaks using the platform default charset. JSON accepts
     * this, because a line break can only appear between tokens.
     */
    String readJsonFromResources(int resId) {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = getResources().
                openRawResource(resId);
        BufferedReader in =
                new BufferedReader(new InputStreamReader(inputStream));
        try {
            String line;
            while ((line = in.readLine()) != null) builder.append(line);
        } catch (IOException e) {
            // Whatever was read so far is returned.
        } finally {
            try {
                in.close();
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return builder.toString();
    }
}
