/*
 * Checks the launcher's language picker. Choosing a language must save its code in Settings,
 * switch the app's locale and start the reciters screen with a Language parcel holding that
 * language's sura and reciter JSON. A code saved earlier makes the picker pass straight through.
 */
package com.pellerix.quran;

import static com.pellerix.quran.Screens.next;
import static com.pellerix.quran.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private LanguageActivity launch() {
        // The app's launch intent starts the picker as it would be started from the home screen.
        return start(LanguageActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void choosingALanguageSavesItAppliesItAndOpensItsReciters() {
        LanguageActivity picker = launch();
        assertFalse(picker.isFinishing());
        picker.findViewById(R.id.french_language).performClick();

        Intent intent = next(picker);
        assertEquals(RecitersActivity.class.getName(), intent.getComponent().getClassName());
        Language language = intent.getParcelableExtra(LanguageActivity.LANGUAGE);
        assertEquals("fr", language.getLanguageCode());
        // One sample name per JSON string is enough to tell the French data from another
        // language's.
        assertTrue(language.getSurasNamesJson().contains("\"La Vache\""));
        assertTrue(language.getRecitersJson().contains("\"Abderrahman Al-Soudais\""));
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", Settings.getInstance(app).getString(LanguageActivity.LANGUAGE_CODE));
        // The picker finishes after handing over, so back does not return to it.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aSavedLanguageSkipsThePicker() {
        // Saving the code before launch is what lets the picker finish at once and hand over the
        // Arabic data.
        Settings.getInstance(app).save(LanguageActivity.LANGUAGE_CODE, "ar");
        LanguageActivity picker = launch();

        assertTrue(picker.isFinishing());
        Language language = next(picker).getParcelableExtra(LanguageActivity.LANGUAGE);
        assertEquals("ar", language.getLanguageCode());
        assertTrue(language.getSurasNamesJson().contains("\"الفاتحة\""));
    }
}
