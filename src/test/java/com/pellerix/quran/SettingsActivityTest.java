/*
 * Checks the settings screen reached from the reciters overflow menu. The play-next checkbox must
 * persist through Settings and show on a fresh settings screen. Changing the language must finish
 * the old reciters and settings screens once a new language is picked.
 */
package com.pellerix.quran;

import static com.pellerix.quran.Screens.click;
import static com.pellerix.quran.Screens.next;
import static com.pellerix.quran.Screens.reciters;
import static com.pellerix.quran.Screens.select;
import static com.pellerix.quran.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void playNextIsSavedAndShownOnReturn() {
        RecitersActivity reciters = reciters(R.id.english_language);
        select(reciters, R.id.settings_item);
        Intent intent = next(reciters);
        // The intent is kept so a second settings screen can be started from it later.
        SettingsActivity settings = start(SettingsActivity.class, intent);
        CheckBox playNext = settings.findViewById(R.id.play_next_checkbox);
        // Play next starts off on a fresh install.
        assertFalse(playNext.isChecked());

        click(playNext);
        assertTrue(Settings.getInstance(settings).getBoolean(SettingsActivity.PLAY_NEXT));
        // A new screen from the same intent reads the saved value, so the check comes from
        // Settings and not from the old view.
        CheckBox again = start(SettingsActivity.class, intent).findViewById(R.id.play_next_checkbox);
        assertTrue(again.isChecked());
    }

    @Test
    public void changingTheLanguageClosesTheOldScreensAndOpensTheNewReciters() {
        RecitersActivity reciters = reciters(R.id.english_language);
        select(reciters, R.id.settings_item);
        SettingsActivity settings = start(SettingsActivity.class, next(reciters));

        settings.findViewById(R.id.change_language_btn).performClick();
        LanguageActivity picker = start(LanguageActivity.class, next(settings));
        assertFalse(picker.isFinishing());
        // Picking French here is what closes both earlier screens.
        picker.findViewById(R.id.french_language).performClick();

        assertTrue(reciters.isFinishing());
        assertTrue(settings.isFinishing());
        Language language = next(picker).getParcelableExtra(LanguageActivity.LANGUAGE);
        assertEquals("fr", language.getLanguageCode());
    }
}
