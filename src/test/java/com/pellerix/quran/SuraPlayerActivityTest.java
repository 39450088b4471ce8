/*
 * Exercises the sura player, which plays one sura of a reciter's list through an Android
 * MediaPlayer and steps through that list. Every test opens it through the language, reciters and
 * suras screens after saving the play-next setting and telling Robolectric's shadow MediaPlayer
 * how long each source lasts, so the test decides durations and sura ends. Time passes only when
 * the main looper is advanced, which fires position updates and completion. Checks cover controls
 * and icons, errors that toast and close, local files, mirrored icons and digits, next, previous,
 * loop, shuffle and the download steps.
 */
package com.pellerix.quran;

import static com.pellerix.quran.Screens.click;
import static com.pellerix.quran.Screens.confirm;
import static com.pellerix.quran.Screens.destroy;
import static com.pellerix.quran.Screens.downloaded;
import static com.pellerix.quran.Screens.grantStorage;
import static com.pellerix.quran.Screens.idle;
import static com.pellerix.quran.Screens.next;
import static com.pellerix.quran.Screens.open;
import static com.pellerix.quran.Screens.reciters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SuraPlayerActivityTest {
    /**
     * Base of the test reciter's sura URLs; a file name is the three-digit sura number plus .mp3.
     */
    private static final String SAAD = "https://server7.mp3quran.net/s_gmd/";

    /** Opens the player from the suras screen of the reciter's row; every sura lasts a minute. */
    private static SuraPlayerActivity player(int language, int reciter, int sura, boolean playNext) {
        // Saved before the player starts, so the player reads the chosen value.
        Settings.getInstance(RuntimeEnvironment.getApplication()).save(SettingsActivity.PLAY_NEXT, playNext);
        // Every source lasts 60 000 ms and prepares with no delay, so one minute of looper time
        // plays a sura to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60_000, 0));
        SurasActivity suras = open(reciters(language), reciter, SurasActivity.class);
        return open(suras, sura, SuraPlayerActivity.class);
    }

    private static ShadowMediaPlayer media(SuraPlayerActivity player) {
        // The shadow is read from the activity's suraPlayer field.
        return shadowOf(player.suraPlayer);
    }

    private static String text(SuraPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void play(long millis) {
        // Advances the main looper's clock, which drives both playback time and posted updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int icon(SuraPlayerActivity player, int id) {
        // Tells icons apart by the drawable resource each ImageButton was created from.
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsASuraWithItsControlsAndBackReleasesThePlayer() {
        SuraPlayerActivity player = player(R.id.english_language, 2, 1, false);

        assertEquals("Saad Al-Ghamdi", text(player, R.id.reciter_name_text));
        assertEquals("Yusuf", text(player, R.id.sura_name_text));
        assertEquals(DataSource.toDataSource(SAAD + "012.mp3"), media(player).getDataSource());
        assertEquals(State.STARTED, media(player).getState());
        // 60 000 ms shows as 01:00, minutes and seconds with no hour part.
        assertEquals("01:00", text(player, R.id.sura_duration_text));
        // After 2 600 ms the clock shows whole seconds, 00:02, and the seek bar holds the position
        // in ms, at least 2 000.
        play(2600);
        assertEquals("00:02", text(player, R.id.sura_current_position_text));
        assertTrue(((SeekBar) player.findViewById(R.id.main_seek_bar)).getProgress() >= 2000);

        click(player, R.id.play_pause_btn);
        assertEquals(State.PAUSED, media(player).getState());
        assertEquals(R.drawable.play_icon, icon(player, R.id.play_pause_btn));
        // While paused, fast forward is disabled.
        assertFalse(player.findViewById(R.id.fast_forward_btn).isEnabled());
        click(player, R.id.play_pause_btn);
        assertEquals(State.STARTED, media(player).getState());
        assertEquals(R.drawable.pause_icon, icon(player, R.id.play_pause_btn));

        int before = player.suraPlayer.getCurrentPosition();
        click(player, R.id.fast_forward_btn);
        // Fast forward jumps 5 000 ms and rewind jumps back the same amount.
        assertEquals(before + 5000, player.suraPlayer.getCurrentPosition());
        click(player, R.id.fastrewind_btn);
        assertEquals(before, player.suraPlayer.getCurrentPosition());

        View bar = player.findViewById(R.id.main_seek_bar);
        // A tap at three quarters of the bar's width should seek near 45 000 of 60 000 ms; the
        // assertion only requires a position between 35 000 and 55 000.
        float x = bar.getWidth() * 3 / 4f, y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        int position = player.suraPlayer.getCurrentPosition();
        assertTrue(String.valueOf(position), position > 35_000 && position < 55_000);

        // Back finishes the activity, and after destroy the shadow player reaches END, its
        // released state.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        destroy(player);
        assertEquals(State.END, media(player).getState());
    }

    private static void closedWithError(SuraPlayerActivity player) {
        // Both error paths show this toast and finish the player.
        assertEquals("The sura could not be played", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void aPlayerErrorToastsAndCloses() {
        SuraPlayerActivity player = player(R.id.english_language, 2, 1, false);
        // Fires the shadow's error listener as a playback failure would.
        media(player).invokeErrorListener(1, 0);
        closedWithError(player);
    }

    @Test
    public void aSuraThatCannotBeOpenedToastsAndClosesWhenFirstNextPreviousOrShuffled() {
        // An IOException registered for the second sura's source makes setting that source fail,
        // so opening it directly closes the player.
        ShadowMediaPlayer.addException(DataSource.toDataSource(SAAD + "012.mp3"), new IOException());
        closedWithError(player(R.id.english_language, 2, 1, false));

        SuraPlayerActivity player = player(R.id.english_language, 2, 0, false);
        // From the first sura, next lands on the failing sura.
        click(player, R.id.next_btn);
        closedWithError(player);
        player = player(R.id.english_language, 2, 2, false);
        // From the third sura, previous lands on the same failing one.
        click(player, R.id.previous_btn);
        closedWithError(player);

        // Shuffle needs play next on; after it is turned on, every source fails, so whichever sura
        // shuffle picks once the minute ends cannot open.
        player = player(R.id.english_language, 2, 0, true);
        click(player, R.id.shuffle_btn);
        for (Sura sura : player.suras)
            ShadowMediaPlayer.addException(DataSource.toDataSource(sura.getSuraUrl()), new IOException());
        play(60_000);
        closedWithError(player);
    }

    @Test
    public void aDownloadedSuraPlaysFromItsFile() throws IOException {
        grantStorage();
        // The file must exist before the player opens, so the player plays it instead of the URL,
        // toasts and hides the download button.
        File yusuf = downloaded("Saad Al-Ghamdi", "Yusuf");
        SuraPlayerActivity player = player(R.id.english_language, 2, 1, false);

        assertEquals(DataSource.toDataSource(yusuf.getPath()), media(player).getDataSource());
        assertEquals("Playing the downloaded sura", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.download_btn).getVisibility());
    }

    @Test
    public void arabicSwapsTheDirectionIconsAndShowsHoursOnlyWhenThereAreAny() {
        SuraPlayerActivity player = player(R.id.arabic_language, 2, 0, false);
        // In Arabic each direction icon is swapped with its mirror, and times use Arabic-Indic
        // digits.
        assertEquals(R.drawable.previous_icon, icon(player, R.id.next_btn));
        assertEquals(R.drawable.next_icon, icon(player, R.id.previous_btn));
        assertEquals(R.drawable.forward_icon, icon(player, R.id.fastrewind_btn));
        assertEquals(R.drawable.rewind_icon, icon(player, R.id.fast_forward_btn));
        assertEquals("٠١:٠٠", text(player, R.id.sura_duration_text));

        // 3 725 000 ms is 1 h 2 min 5 s, so the next sura shows an hour part: 01:02:05 in Arabic
        // digits.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(3_725_000, 0));
        click(player, R.id.next_btn);
        assertEquals("٠١:٠٢:٠٥", text(player, R.id.sura_duration_text));
    }

    @Test
    public void nextAndPreviousStepThroughTheListAndTheEndOfASuraPlaysTheNext() {
        SuraPlayerActivity player = player(R.id.english_language, 2, 0, true);
        // At the first sura, previous is disabled.
        assertFalse(player.findViewById(R.id.previous_btn).isEnabled());
        assertTrue(player.findViewById(R.id.next_btn).isEnabled());

        click(player, R.id.next_btn);
        assertEquals("Yusuf", text(player, R.id.sura_name_text));
        assertEquals(DataSource.toDataSource(SAAD + "012.mp3"), media(player).getDataSource());
        assertTrue(player.findViewById(R.id.previous_btn).isEnabled());
        click(player, R.id.previous_btn);
        assertEquals("Al-Fatiha", text(player, R.id.sura_name_text));

        // A minute of play ends the sura; with play next on, the following one starts and the
        // player stays open.
        play(60_000);
        assertEquals("Yusuf", text(player, R.id.sura_name_text));
        assertEquals(State.STARTED, media(player).getState());
        assertFalse(player.isFinishing());
    }

    @Test
    public void withoutPlayNextTheEndOfASuraClosesThePlayerAndShuffleIsOff() {
        SuraPlayerActivity player = player(R.id.english_language, 2, 0, false);
        // With play next off, shuffle is disabled and the end of a sura finishes the player.
        assertFalse(player.findViewById(R.id.shuffle_btn).isEnabled());
        play(60_000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void afterTheLastSuraThePlayerCloses() {
        // Row 7 is the last of eight suras, so next is disabled and the end of the sura closes the
        // player.
        SuraPlayerActivity player = player(R.id.english_language, 2, 7, true);
        assertEquals("An-Nas", text(player, R.id.sura_name_text));
        assertFalse(player.findViewById(R.id.next_btn).isEnabled());
        play(60_000);
        assertTrue(player.isFinishing());
        destroy(player);
        assertEquals(State.END, media(player).getState());
    }

    @Test
    public void loopAndShuffleExcludeEachOther() {
        SuraPlayerActivity player = player(R.id.english_language, 2, 0, true);
        assertTrue(player.findViewById(R.id.shuffle_btn).isEnabled());

        // Loop is set on the MediaPlayer itself and disables shuffle; turning it off enables
        // shuffle again.
        click(player, R.id.loop_btn);
        assertTrue(player.suraPlayer.isLooping());
        assertEquals(R.drawable.loop_enabled_icon, icon(player, R.id.loop_btn));
        assertFalse(player.findViewById(R.id.shuffle_btn).isEnabled());
        click(player, R.id.loop_btn);
        assertFalse(player.suraPlayer.isLooping());
        assertEquals(R.drawable.loop_disabled_icon, icon(player, R.id.loop_btn));
        assertTrue(player.findViewById(R.id.shuffle_btn).isEnabled());

        click(player, R.id.shuffle_btn);
        assertEquals(R.drawable.shuffle_enabled_icon, icon(player, R.id.shuffle_btn));
        assertFalse(player.findViewById(R.id.loop_btn).isEnabled());
        // Shuffle enables previous even at the first sura.
        assertTrue(player.findViewById(R.id.previous_btn).isEnabled());
        // From here on, sources take 1 000 ms to prepare. When the current sura ends, the shuffled
        // one is still preparing, so the player stays open with play/pause disabled until the
        // extra 1 000 ms pass and playback starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60_000, 1000));
        play(60_000);
        assertFalse(player.isFinishing());
        assertFalse(player.findViewById(R.id.play_pause_btn).isEnabled());
        play(1000);
        assertEquals(State.STARTED, media(player).getState());
        // The shuffled sura comes from the reciter's own list.
        assertTrue(player.suras.contains(player.currentSura));
    }

    @Test
    public void theDownloadButtonAsksForStorageConfirmsAndQueuesTheSura() {
        SuraPlayerActivity player = player(R.id.english_language, 2, 1, false);
        assertEquals(View.VISIBLE, player.findViewById(R.id.download_btn).getVisibility());

        // Storage was never granted, so the button first asks for it with the activity's request
        // code, and the test answers by calling the result callback directly.
        click(player, R.id.download_btn);
        assertEquals(SuraPlayerActivity.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE,
                shadowOf(player).getLastRequestedPermission().requestCode);
        player.onRequestPermissionsResult(SuraPlayerActivity.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE,
                shadowOf(player).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Once permission is given the confirm dialog shows, and OK queues one request for the
        // sura's URL and hides the button.
        confirm(R.id.ok_btn);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(SAAD + "012.mp3", shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals(View.GONE, player.findViewById(R.id.download_btn).getVisibility());
    }
}
