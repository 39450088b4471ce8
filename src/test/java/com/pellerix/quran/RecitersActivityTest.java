/*
 * Covers the reciters screen, which shows either the chosen language's online reciter list or a
 * Downloads tab built from reciter folders in the public downloads directory, switched by two
 * toolbar items. Tests reach it through Screens.reciters, which picks a language first. They
 * prepare the Downloads tab by granting storage and creating files with Screens.downloaded.
 * Search, long-press delete with a confirm dialog, overflow menu intents and the hand-off to the
 * suras screen are checked, and the toolbar title and subtitle track which list shows and how many
 * rows it has.
 */
package com.pellerix.quran;

import static com.pellerix.quran.Screens.confirm;
import static com.pellerix.quran.Screens.contextItem;
import static com.pellerix.quran.Screens.downloaded;
import static com.pellerix.quran.Screens.grantStorage;
import static com.pellerix.quran.Screens.click;
import static com.pellerix.quran.Screens.highlights;
import static com.pellerix.quran.Screens.item;
import static com.pellerix.quran.Screens.next;
import static com.pellerix.quran.Screens.open;
import static com.pellerix.quran.Screens.reciters;
import static com.pellerix.quran.Screens.row;
import static com.pellerix.quran.Screens.rows;
import static com.pellerix.quran.Screens.search;
import static com.pellerix.quran.Screens.text;
import static com.pellerix.quran.Screens.select;
import static com.pellerix.quran.Screens.toolbar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RecitersActivityTest {
    @Test
    public void listsTheLanguagesRecitersWithTheirCountInItsDigits() {
        RecitersActivity reciters = reciters(R.id.arabic_language);

        // Arabic has three reciters, and the subtitle shows that count in Arabic-Indic digits
        // while the title stays Quran.
        assertEquals(3, rows(reciters));
        assertEquals("مشاري العفاسي", text(row(reciters, 0), R.id.reciter_name_text));
        assertEquals("حفص عن عاصم", text(row(reciters, 0), R.id.rewaya_text));
        assertEquals("Quran", toolbar(reciters).getTitle().toString());
        assertEquals("٣", toolbar(reciters).getSubtitle().toString());
    }

    @Test
    public void searchFiltersAndColoursEveryMatchAndAnEmptyQueryRestoresTheList() {
        RecitersActivity reciters = reciters(R.id.english_language);
        assertTrue(item(reciters, R.id.search_item).isVisible());

        // A two-letter query keeps one reciter and a single letter keeps all three, so the filter
        // narrows as the query grows.
        search(reciters, "Sa");
        assertEquals(1, rows(reciters));
        search(reciters, "a");
        assertEquals(3, rows(reciters));
        assertEquals("Saad Al-Ghamdi", text(row(reciters, 2), R.id.reciter_name_text));
        // Every lowercase a in the third row's name is coloured, at 1, 2 and 10; the capital at
        // index 5 gets no span, so highlighting matches case exactly.
        assertArrayEquals(new int[]{1, 2, 10}, highlights(row(reciters, 2), R.id.reciter_name_text));

        // An empty query restores all rows with plain, unspanned text, leaving no colour from the
        // last search.
        search(reciters, "");
        assertEquals(3, rows(reciters));
        assertFalse(((TextView) row(reciters, 2).findViewById(R.id.reciter_name_text)).getText() instanceof Spanned);
    }

    @Test
    public void downloadsTabListsNonEmptyReciterFoldersAndTheRecitersTabBringsTheListBack() throws IOException {
        grantStorage();
        File sura = downloaded("Saad Al-Ghamdi", "Al-Fatiha");
        // The parent of the sura's parent is the Quran folder, and an empty reciter folder made
        // there must not be listed.
        new File(sura.getParentFile().getParentFile(), "Empty").mkdirs();
        RecitersActivity reciters = reciters(R.id.english_language);

        click(reciters, R.id.downloads_item);
        assertEquals(1, rows(reciters));
        assertEquals("Saad Al-Ghamdi", text(row(reciters, 0), R.id.reciter_name_text));
        // Rows in the Downloads tab hide the rewaya line.
        assertEquals(View.GONE, row(reciters, 0).findViewById(R.id.rewaya_text).getVisibility());
        assertEquals("Downloads", toolbar(reciters).getTitle().toString());
        assertEquals("1", toolbar(reciters).getSubtitle().toString());
        assertEquals(View.GONE, reciters.findViewById(R.id.no_download_image).getVisibility());

        // Switching back reloads the online list and its title.
        click(reciters, R.id.reciters_item);
        assertEquals(3, rows(reciters));
        assertEquals("Quran", toolbar(reciters).getTitle().toString());
    }

    @Test
    public void withoutStoragePermissionOrDownloadsTheImageShowsAndSearchHides() {
        RecitersActivity reciters = reciters(R.id.english_language);

        // With no permission granted, the Downloads tab shows the empty-state image and no rows,
        // and search is hidden.
        click(reciters, R.id.downloads_item);
        assertEquals(View.VISIBLE, reciters.findViewById(R.id.no_download_image).getVisibility());
        assertEquals(0, rows(reciters));
        assertFalse(item(reciters, R.id.search_item).isVisible());

        // Even with storage granted, an empty downloads folder still shows the image, while the
        // reciters tab hides it.
        grantStorage();
        click(reciters, R.id.reciters_item);
        assertEquals(View.GONE, reciters.findViewById(R.id.no_download_image).getVisibility());
        click(reciters, R.id.downloads_item);
        assertEquals(View.VISIBLE, reciters.findViewById(R.id.no_download_image).getVisibility());
    }

    @Test
    public void deletingADownloadedReciterAsksThenDeletesItsWholeFolder() throws IOException {
        grantStorage();
        File sura = downloaded("Saad Al-Ghamdi", "Al-Fatiha");
        // A file in a nested folder checks that the delete removes subfolders, not only the
        // reciter's direct files.
        File nested = new File(sura.getParentFile(), "old/Yusuf.mp3");
        nested.getParentFile().mkdirs();
        nested.createNewFile();
        RecitersActivity reciters = reciters(R.id.english_language);
        click(reciters, R.id.downloads_item);

        // contextItem is true only if the long press opened a context menu, and its first item
        // leads to the confirm dialog.
        assertTrue(contextItem(row(reciters, 0)));
        // Cancel keeps the file and dismisses the dialog.
        confirm(R.id.cancel_btn);
        assertTrue(sura.exists());
        assertFalse(reciters.confirmDialog.isShowing());

        assertTrue(contextItem(row(reciters, 0)));
        confirm(R.id.ok_btn);
        // OK removes the reciter folder itself, then toasts, drops the row and shows the
        // empty-state image again.
        assertFalse(sura.getParentFile().exists());
        assertEquals("Folder deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(reciters));
        assertEquals(View.VISIBLE, reciters.findViewById(R.id.no_download_image).getVisibility());

        // The online rows reuse the downloads tab's views: they offer no delete.
        click(reciters, R.id.reciters_item);
        for (int i = 0; i < rows(reciters); i++)
            assertFalse(contextItem(row(reciters, i)));
    }

    @Test
    public void overflowItemsOpenSettingsStorePagesAndThePrivacyPolicy() {
        RecitersActivity reciters = reciters(R.id.english_language);

        // Each overflow item starts an intent, read back in order with next().
        select(reciters, R.id.settings_item);
        assertEquals(SettingsActivity.class.getName(), next(reciters).getComponent().getClassName());
        select(reciters, R.id.rate_item);
        // The rate item opens the app's own store listing through a market link.
        assertEquals("market://details?id=com.pellerix.quran", next(reciters).getDataString());
        select(reciters, R.id.privacy_policy_item);
        Intent tab = next(reciters);
        assertEquals("https://privacy.example/privacy-policy", tab.getDataString());
        // The privacy policy opens in a Custom Tab, which the session extra marks.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // No store app answers the market link: the web page opens instead.
        String page = "https://play.google.com/store/apps/details?id=com.example.quran.paid";
        // Registers a browser for the web page only, so no activity answers the market link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // Robolectric now throws for an intent no activity resolves, as on a device without a
        // store app, and the started intent must be the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        select(reciters, R.id.no_ads_item);
        assertEquals(page, next(reciters).getDataString());
    }

    @Test
    public void aReciterOpensItsSurasWithThreeDigitUrls() {
        // Row 2 of the English reciters opens a list of eight suras.
        SurasActivity suras = open(reciters(R.id.english_language), 2, SurasActivity.class);

        assertEquals(8, rows(suras));
        assertEquals("Saad Al-Ghamdi", toolbar(suras).getTitle().toString());
        assertEquals("8", toolbar(suras).getSubtitle().toString());
        assertEquals("Yusuf", text(row(suras, 1), R.id.sura_name_text));
        row(suras, 1).performClick();
        Intent player = next(suras);
        assertEquals(SuraPlayerActivity.class.getName(), player.getComponent().getClassName());
        Sura sura = player.getParcelableExtra(SurasActivity.SURA);
        // The URL's file name is the sura number padded to three digits.
        assertEquals("https://server7.mp3quran.net/s_gmd/012.mp3", sura.getSuraUrl());
    }

    @Test
    public void aDownloadedReciterOpensItsFilesInLocalMode() throws IOException {
        grantStorage();
        // Two files are made so the local list and its count can be checked.
        downloaded("Saad Al-Ghamdi", "Yusuf");
        downloaded("Saad Al-Ghamdi", "Maryam");
        RecitersActivity reciters = reciters(R.id.english_language);
        click(reciters, R.id.downloads_item);
        SurasActivity suras = open(reciters, 0, SurasActivity.class);

        assertEquals(2, rows(suras));
        String names = text(row(suras, 0), R.id.sura_name_text) + text(row(suras, 1), R.id.sura_name_text);
        // Folder listing order is not fixed, so either order is accepted.
        assertTrue(names.equals("YusufMaryam") || names.equals("MaryamYusuf"));
        assertEquals("Downloads", toolbar(suras).getTitle().toString());
        // In local mode the subtitle joins the reciter folder's name and its file count.
        assertEquals("Saad Al-Ghamdi - 2", toolbar(suras).getSubtitle().toString());
        // In local mode the download item is hidden.
        assertFalse(item(suras, R.id.download_item).isVisible());
    }
}
