/*
 * Drives the sura-download screen through the shared Screens helpers. Each test grants storage,
 * creates sura files on disk, walks from the language picker through the reciters and suras
 * screens, then checks the row checkboxes, the toolbar subtitle count, the download button's
 * enabled state and the requests recorded by Robolectric's shadow DownloadManager. The screens
 * share state only through the fake external storage and the shadow download service, so files
 * created before a screen starts decide which rows count as already downloaded.
 */
package com.pellerix.quran;

import static com.pellerix.quran.Screens.click;
import static com.pellerix.quran.Screens.confirm;
import static com.pellerix.quran.Screens.downloaded;
import static com.pellerix.quran.Screens.grantStorage;
import static com.pellerix.quran.Screens.item;
import static com.pellerix.quran.Screens.next;
import static com.pellerix.quran.Screens.open;
import static com.pellerix.quran.Screens.reciters;
import static com.pellerix.quran.Screens.row;
import static com.pellerix.quran.Screens.rows;
import static com.pellerix.quran.Screens.select;
import static com.pellerix.quran.Screens.start;
import static com.pellerix.quran.Screens.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadSurasActivityTest {
    /** Saad Al-Ghamdi's eight suras, Al-Fatiha already downloaded. */
    private static DownloadSurasActivity downloadScreen() throws IOException {
        // Granted before any screen starts, so the file created next is seen as already
        // downloaded.
        grantStorage();
        downloaded("Saad Al-Ghamdi", "Al-Fatiha");
        // Row 2 of the English reciters list is the reciter these tests use; its suras list has
        // eight rows.
        SurasActivity suras = open(reciters(R.id.english_language), 2, SurasActivity.class);
        // The suras screen's download menu item starts the download screen, and next(suras) reads
        // back that intent.
        select(suras, R.id.download_item);
        return start(DownloadSurasActivity.class, next(suras));
    }

    private static CheckBox box(DownloadSurasActivity screen, int position) {
        // Each row of the download list is itself a CheckBox, so the row view is cast directly.
        return (CheckBox) row(screen, position);
    }

    private static ShadowDownloadManager downloads(Context context) {
        // The shadow lets the test count and inspect queued download requests without any network.
        return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void selectAllThenConfirmQueuesEachMissingSuraAndCloses() throws IOException {
        DownloadSurasActivity screen = downloadScreen();
        View button = screen.findViewById(R.id.download_suras_btn);

        assertEquals(8, rows(screen));
        assertEquals("Saad Al-Ghamdi", toolbar(screen).getTitle().toString());
        // The already-downloaded first row shows checked, disabled and grey, while a missing sura
        // starts unchecked and black.
        assertTrue(box(screen, 0).isChecked());
        assertFalse(box(screen, 0).isEnabled());
        assertEquals(Color.GRAY, box(screen, 0).getCurrentTextColor());
        assertFalse(box(screen, 1).isChecked());
        assertEquals(Color.BLACK, box(screen, 1).getCurrentTextColor());
        assertFalse(button.isEnabled());

        // The select-all checkbox sits in the action view of a toolbar menu item, not in the list.
        click(item(screen, R.id.select_all_item).getActionView().findViewById(R.id.select_all_checkbox));
        assertTrue(box(screen, 1).isChecked());
        // The subtitle counts checked rows, the downloaded one included, so selecting all gives 8
        // / 8.
        assertEquals("8 / 8", toolbar(screen).getSubtitle().toString());
        assertTrue(button.isEnabled());

        click(button);
        confirm(R.id.ok_btn);
        ShadowDownloadManager manager = downloads(screen);
        // Eight rows minus the one already on disk leaves seven requests: the downloaded sura is
        // not queued again.
        assertEquals(7, manager.getRequestCount());
        // Request 0 is the first missing sura, row 1, and its file name is the three-digit sura
        // number.
        ShadowDownloadManager.ShadowRequest yusuf = shadowOf(manager.getRequest(0));
        assertEquals("https://server7.mp3quran.net/s_gmd/012.mp3", yusuf.getUri().toString());
        // Queued where the screens look for downloaded suras.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Quran/Saad Al-Ghamdi/Yusuf.mp3"), new File(yusuf.getDestination().getPath()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theButtonFollowsSelectedMissingSurasAndSelectingNoneKeepsDownloadedOnes() throws IOException {
        DownloadSurasActivity screen = downloadScreen();
        View button = screen.findViewById(R.id.download_suras_btn);
        CheckBox selectAll = item(screen, R.id.select_all_item).getActionView().findViewById(R.id.select_all_checkbox);

        // Checking one missing sura adds to the pre-checked downloaded row, so the count reads 2 /
        // 8 and select-all stays unchecked.
        click(box(screen, 1));
        assertTrue(button.isEnabled());
        assertEquals("2 / 8", toolbar(screen).getSubtitle().toString());
        assertFalse(selectAll.isChecked());
        // Unchecking it leaves only the downloaded row checked, which does not enable the button.
        click(box(screen, 1));
        assertFalse(button.isEnabled());

        // Selecting all and then none keeps the downloaded row checked, since it cannot be
        // cleared, so the count falls back to 1 / 8.
        click(selectAll);
        click(selectAll);
        assertFalse(selectAll.isChecked());
        assertTrue(box(screen, 0).isChecked());
        assertFalse(box(screen, 1).isChecked());
        assertEquals("1 / 8", toolbar(screen).getSubtitle().toString());
        assertFalse(button.isEnabled());

        click(box(screen, 2));
        click(button);
        // Cancel queues nothing and keeps the screen open.
        confirm(R.id.cancel_btn);
        assertEquals(0, downloads(screen).getRequestCount());
        assertFalse(screen.isFinishing());

        // Pins the empty-list edge case: the adapter reports all selected yet nothing to download.
        DownloadSurasAdapter empty = new DownloadSurasAdapter(screen, new ArrayList<Sura>(), screen.currentReciter);
        assertTrue(empty.allSurasSelected());
        assertFalse(empty.canDownloadSuras());
    }

    /** In landscape only downloaded rows show, so selecting all changes no visible checkbox. */
    @Test
    @Config(qualifiers = "land")
    public void selectAllCountsTheSurasBelowTheScreenWhenTheVisibleOnesAreDownloaded() throws IOException {
        grantStorage();
        SurasActivity suras = open(reciters(R.id.english_language), 0, SurasActivity.class);
        // Ten downloaded files fill the visible rows; the other 104 of the reciter's 114 suras lie
        // below the screen and have no bound view.
        for (Sura sura : suras.suras.subList(0, 10))
            downloaded(suras.reciter.getName(), sura.getName());
        select(suras, R.id.download_item);
        DownloadSurasActivity screen = start(DownloadSurasActivity.class, next(suras));

        click(item(screen, R.id.select_all_item).getActionView().findViewById(R.id.select_all_checkbox));
        // The count must include rows never bound to a view, so all 114 are selected, not only the
        // ten on screen.
        assertEquals("114 / 114", toolbar(screen).getSubtitle().toString());
        assertTrue(screen.findViewById(R.id.download_suras_btn).isEnabled());
    }
}
