/*
 * Robolectric tests that drive SurasActivity through the Screens helpers: they pick a language on
 * the reciters screen, open a sura list, and then check search filtering and highlighting,
 * deleting downloaded files from the context menu, and the storage permission flow behind the
 * download item. The delete tests rely on files written to disk with downloaded before the list is
 * opened, and storage access is granted first with grantStorage.
 */
package com.pellerix.quran;

import static com.pellerix.quran.Screens.click;
import static com.pellerix.quran.Screens.contextItem;
import static com.pellerix.quran.Screens.downloaded;
import static com.pellerix.quran.Screens.grantStorage;
import static com.pellerix.quran.Screens.highlights;
import static com.pellerix.quran.Screens.item;
import static com.pellerix.quran.Screens.next;
import static com.pellerix.quran.Screens.open;
import static com.pellerix.quran.Screens.reciters;
import static com.pellerix.quran.Screens.row;
import static com.pellerix.quran.Screens.rows;
import static com.pellerix.quran.Screens.search;
import static com.pellerix.quran.Screens.select;
import static com.pellerix.quran.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SurasActivityTest {
    /**
     * Opens the English reciters screen, switches it to downloads and opens entry 0, so the list
     * shows only suras that have files on disk.
     */
    private static SurasActivity downloadedSuras() {
        RecitersActivity reciters = reciters(R.id.english_language);
        click(reciters, R.id.downloads_item);
        return open(reciters, 0, SurasActivity.class);
    }

    @Test
    public void searchFiltersSurasAndColoursEveryMatchOverlappingOnesToo() {
        SurasActivity suras = open(reciters(R.id.arabic_language), 0, SurasActivity.class);
        // With no query every one of the 114 suras is listed.
        assertEquals(114, rows(suras));

        search(suras, "لزل");
        assertEquals(1, rows(suras));
        assertEquals("الزلزلة", text(row(suras, 0), R.id.sura_name_text));
        // The highlights are the start offsets of each match: "لزل" is found at index 1 and again
        // at index 3 of "الزلزلة". The two matches share a letter, so the search must keep
        // scanning from the next character rather than skip past a whole match.
        assertArrayEquals(new int[]{1, 3}, highlights(row(suras, 0), R.id.sura_name_text));

        // An empty query brings back the full list.
        search(suras, "");
        assertEquals(114, rows(suras));
    }

    @Test
    public void deletingDownloadedSurasReloadsThenClosesWhenNoneIsLeft() throws IOException {
        grantStorage();
        File yusuf = downloaded("Saad Al-Ghamdi", "Yusuf");
        File maryam = downloaded("Saad Al-Ghamdi", "Maryam");
        SurasActivity suras = downloadedSuras();
        // The row order of the two files is not assumed, so the file behind row 0 is read from its
        // displayed name.
        File first = text(row(suras, 0), R.id.sura_name_text).equals("Yusuf") ? yusuf : maryam;

        // Deleting from the context menu removes the file and reloads the list to one row, while
        // the screen stays open.
        assertTrue(contextItem(row(suras, 0)));
        assertFalse(first.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(suras));
        assertFalse(suras.isFinishing());

        // A file gone from disk behind the list is not deleted again.
        File second = first == yusuf ? maryam : yusuf;
        second.delete();
        assertTrue(contextItem(row(suras, 0)));
        assertEquals("The file could not be deleted", ShadowToast.getTextOfLatestToast());
        // The file is recreated so that the final delete succeeds.
        second.createNewFile();

        assertTrue(contextItem(row(suras, 0)));
        assertFalse(second.exists());
        // Removing the last downloaded file closes the screen.
        assertTrue(suras.isFinishing());
    }

    @Test
    public void onlineSurasOfferNoDelete() throws IOException {
        downloaded("Saad Al-Ghamdi", "Yusuf");
        SurasActivity suras = open(reciters(R.id.english_language), 2, SurasActivity.class);
        // Even with a file on disk, the list opened from position 2 returns false for the context
        // item, so it offers no delete.
        assertFalse(contextItem(row(suras, 1)));
    }

    @Test
    public void theDownloadItemAsksForStorageAndADenialToasts() {
        SurasActivity suras = open(reciters(R.id.english_language), 2, SurasActivity.class);
        assertTrue(item(suras, R.id.download_item).isVisible());

        select(suras, R.id.download_item);
        ShadowActivity.PermissionsRequest request = shadowOf(suras).getLastRequestedPermission();
        // The storage request uses request code 100, and the activity answers the result with that
        // same code.
        assertEquals(100, request.requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(suras).getAction());
        suras.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        // A denial only shows a toast and starts nothing.
        assertNull(next(suras));

        suras.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, DownloadSurasActivity is started with the suras parcelled
        // under SurasActivity.SURAS.
        Intent download = next(suras);
        assertEquals(DownloadSurasActivity.class.getName(), download.getComponent().getClassName());
        ArrayList<Sura> list = download.getParcelableArrayListExtra(SurasActivity.SURAS);
        assertEquals(8, list.size());
    }
}
