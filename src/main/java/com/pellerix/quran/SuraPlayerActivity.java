/*
 * Plays one sura out of a list through a SuraPlayer, using the reciter, sura, sura list and
 * language passed as intent extras. Every track load follows the same path: disable the controls,
 * pick the sura, reset and prepare the player, then re-enable the controls and start playback in
 * the prepared callback. The completion callback then either picks a random sura, stops, or moves
 * to the next one, depending on shuffle, loop and the PLAY_NEXT setting. Before a track loads, its
 * URL is replaced by a downloaded copy under Downloads/<app name>/<reciter>/<sura>.mp3 when that
 * file exists. The download button saves to that same path through DownloadManager.
 */
package com.pellerix.quran;

import android.Manifest;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * All eight player buttons share the single onClick below, which tells them apart by view id.
 */
public class SuraPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed with the storage permission request and checked again in onRequestPermissionsResult,
     * so the result can be matched to the download button.
     */
    static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 100;

    AppCompatSeekBar mainSeekBar;

    AppCompatTextView durationText,
                        currentPositionText;

    AppCompatImageButton playAndPauseBtn,
                            nextBtn,
                            previousBtn,
                            loopBtn,
                            fastForwardBtn,
                            fastRewindBtn,
                            shuffleBtn,
                            downloadBtn;

    AppCompatTextView suraNameText;

    /**
     * Read again in each onPrepared, so the loop choice carries over to every track loaded later;
     * onCompletion only moves to another sura while this is false.
     */
    boolean loopOn;

    /**
     * Its order defines next and previous; suras are found in it by name, not by object identity.
     */
    ArrayList<Sura> suras;

    SuraPlayer suraPlayer;

    Reciter reciter;

    /**
     * Its URL can be rewritten to a local file path by checkSuraFile before it is handed to the
     * player.
     */
    Sura currentSura;

    Language language;

    /**
     * Rebuilt by checkLocalOrOnline whenever the current sura changes; downloadSura checks whether
     * it exists.
     */
    File suraFile;

    /**
     * Kept in a field because the dialog's button listeners are created before the dialog and must
     * reach it to dismiss it.
     */
    private AlertDialog confirmDialog;

    private InterstitialAd interstitialAd;

    /**
     * While true, next, previous and completion pick a random sura, and the first and last suras
     * no longer disable the previous and next buttons.
     */
    boolean shuffleOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sura_player);
        setupUI();
    }

    private void setupUI() {
        // The interstitial is loaded once here; onClick shows it on a button tap whenever it has
        // finished loading.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        AdView adView = findViewById(R.id.banner_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // None of these extras is checked for null, so the caller must supply LANGUAGE, RECITER,
        // SURA and SURAS.
        language = getIntent().getParcelableExtra("LANGUAGE");
        suraPlayer = new SuraPlayer();
        reciter = getIntent().getParcelableExtra("RECITER");
        currentSura = getIntent().getParcelableExtra("SURA");
        suras = getIntent().getParcelableArrayListExtra("SURAS");

        durationText = findViewById(R.id.sura_duration_text);
        currentPositionText = findViewById(R.id.sura_current_position_text);

        playAndPauseBtn = findViewById(R.id.play_pause_btn);
        nextBtn = findViewById(R.id.next_btn);
        fastForwardBtn = findViewById(R.id.fast_forward_btn);
        fastRewindBtn = findViewById(R.id.fastrewind_btn);
        previousBtn = findViewById(R.id.previous_btn);
        loopBtn = findViewById(R.id.loop_btn);
        downloadBtn = findViewById(R.id.download_btn);
        shuffleBtn = findViewById(R.id.shuffle_btn);

        suraNameText = findViewById(R.id.sura_name_text);
        // Shuffle is useless with a single sura; otherwise it is offered only when PLAY_NEXT is
        // set, because shuffling happens when a track completes.
        if (suras.size()==1) {
            shuffleBtn.setEnabled(false);
        } else {
            Settings settings = Settings.getInstance(this);
            shuffleBtn.setEnabled(settings.getBoolean("PLAY_NEXT"));
        }
        //get sura file
        suraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                                                + File.separator + getString(R.string.app_name) + File.separator
                                                + reciter.getName() + File.separator + currentSura.getName() + ".mp3");
        // A LOCAL extra means the sura is already on the device, so no download is offered.
        // Otherwise the local file is looked for only when storage permission is held on Android M
        // and up; older versions grant it at install.
        if (getIntent().hasExtra("LOCAL")) {
            downloadBtn.setVisibility(View.GONE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    checkSuraFile();
                }
            } else {
                checkSuraFile();
            }
        }

        // For Arabic the icons are swapped so the arrows follow right-to-left reading; each button
        // keeps its own action, only its picture changes.
        if (language.getLanguageCode().equals("ar")) {
            nextBtn.setImageResource(R.drawable.previous_icon);
            previousBtn.setImageResource(R.drawable.next_icon);

            fastRewindBtn.setImageResource(R.drawable.forward_icon);
            fastForwardBtn.setImageResource(R.drawable.rewind_icon);
        }

        playAndPauseBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        fastForwardBtn.setOnClickListener(this);
        fastRewindBtn.setOnClickListener(this);
        previousBtn.setOnClickListener(this);
        loopBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);

        mainSeekBar = findViewById(R.id.main_seek_bar);

        // The controls stay disabled and the bar stays indeterminate until onPrepared reports that
        // the first track is ready.
        disableButtons();
        mainSeekBar.setIndeterminate(true);

        mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the progress listener below also calls setProgress,
                // and seeking on that would feed back into the player.
                if (fromUser) {
                    suraPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Progress is applied straight to the bar, whose max onPrepared sets to the duration, so
        // both are in milliseconds.
        suraPlayer.setOnProgressChangedListener(new SuraPlayer.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                setTimeText(currentPositionText, suraPlayer.getCurrentPosition());
                mainSeekBar.setProgress(progress);
            }
        });

        AppCompatTextView reciterNameText = findViewById(R.id.reciter_name_text);
        reciterNameText.setText(reciter.getName());
        suraNameText.setText(currentSura.getName());

        try {
            // setDataSource can throw IOException, which closes the activity after a toast;
            // prepareAsync returns at once and reports back through onPrepared.
            suraPlayer.setDataSource(currentSura.getSuraUrl());
            suraPlayer.prepareAsync();
            suraPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The same prepared listener serves every track loaded into this player, so
                    // the current loop choice is applied again to each one.
                    if (loopOn) {
                        mp.setLooping(true);
                    } else {
                        mp.setLooping(false);
                    }
                    setTimeText(durationText, mp.getDuration());
                    setTimeText(currentPositionText, suraPlayer.getCurrentPosition());
                    mainSeekBar.setIndeterminate(false);
                    // With the max set to the duration in milliseconds, a bar position can go
                    // straight to seekTo; for example, 90000 seeks to 1:30.
                    mainSeekBar.setMax(mp.getDuration());
                    mp.start();
                    enableButtons();
                }
            });

            suraPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Shuffle is checked first, so a finished track while shuffling always gets a
                    // random successor; it can pick the same sura again.
                    if (shuffleOn) {
                        disableButtons();
                        shuffle();
                        try {
                            mp.reset();
                            mp.setDataSource(currentSura.getSuraUrl());
                            mp.prepareAsync();
                            suraNameText.setText(currentSura.getName());
                        } catch (IOException e) {
                            Toast.makeText(SuraPlayerActivity.this, getString(R.string.media_player_error), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if (!loopOn) {
                        // Finds the finished sura by name. If it is the last one, the activity
                        // closes; otherwise PLAY_NEXT decides between moving to the next sura and
                        // closing.
                        for (Sura sura : suras) {
                            if (sura.getName().equals(currentSura.getName())) {
                                if (suras.indexOf(sura) == suras.size() - 1) {
                                    finish();
                                } else {
                                    Settings settings = Settings.getInstance(SuraPlayerActivity.this);
                                    if (settings.getBoolean("PLAY_NEXT")) {
                                        playNextSura(mp, sura);
                                    } else {
                                        finish();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            });
        } catch (IOException e) {
            Toast.makeText(SuraPlayerActivity.this, getString(R.string.media_player_error), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener after the activity starts finishing.
        suraPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(SuraPlayerActivity.this, getString(R.string.media_player_error), Toast.LENGTH_SHORT).show();
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player however the activity ends, so playback does not continue once the
        // screen is gone.
        suraPlayer.destroy();
    }

    /**
     * Loop, shuffle and download are left untouched, so those toggles can still be changed while a
     * track loads.
     */
    void disableButtons() {
        previousBtn.setEnabled(false);
        fastRewindBtn.setEnabled(false);
        playAndPauseBtn.setEnabled(false);
        fastForwardBtn.setEnabled(false);
        nextBtn.setEnabled(false);
        mainSeekBar.setProgress(0);
        durationText.setVisibility(View.GONE);
        currentPositionText.setVisibility(View.GONE);
        mainSeekBar.setIndeterminate(true);
    }

    /**
     * With suras [A, B, C] and B playing, both buttons are enabled; with A, previous is disabled;
     * with C, next is disabled. Shuffle overrides both limits because it never steps by index.
     */
    void enablePreviousAndNextBtns() {
        if (suras.get(0).getName().equals(currentSura.getName()) && !shuffleOn) {
            previousBtn.setEnabled(false);
        } else {
            previousBtn.setEnabled(true);
        }

        if (suras.get(suras.size()-1).getName().equals(currentSura.getName()) && !shuffleOn) {
            nextBtn.setEnabled(false);
        } else {
            nextBtn.setEnabled(true);
        }
    }

    /**
     * Called from onPrepared, once a track can be played and seeked.
     */
    void enableButtons() {
        enablePreviousAndNextBtns();
        fastRewindBtn.setEnabled(true);
        playAndPauseBtn.setEnabled(true);
        fastForwardBtn.setEnabled(true);
        durationText.setVisibility(View.VISIBLE);
        currentPositionText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The interstitial is not reloaded here, so after being shown it stays unloaded and later
        // taps skip it.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        switch (v.getId()) {
            case R.id.play_pause_btn:
                // Fast forward and rewind are disabled while paused and enabled again together
                // with playback.
                if (suraPlayer.isPlaying()) {
                    suraPlayer.pause();
                    playAndPauseBtn.setImageResource(R.drawable.play_icon);
                    fastForwardBtn.setEnabled(false);
                    fastRewindBtn.setEnabled(false);
                } else {
                    suraPlayer.start();
                    playAndPauseBtn.setImageResource(R.drawable.pause_icon);
                    fastForwardBtn.setEnabled(true);
                    fastRewindBtn.setEnabled(true);
                }
                break;
            case R.id.next_btn:
                // Finds the current sura by name and lets playNextSura step to index + 1; outside
                // shuffle the button is disabled on the last sura, which keeps that index within
                // the list.
                for (Sura sura : suras) {
                    if (sura.getName().equals(currentSura.getName())) {
                        playNextSura(suraPlayer, sura);
                        break;
                    }
                }
                break;
            case R.id.previous_btn:
                for (Sura sura : suras) {
                    if (sura.getName().equals(currentSura.getName())) {
                        playPreviousSura(suraPlayer, sura);
                        break;
                    }
                }
                break;
            case R.id.loop_btn:
                // Turning loop off offers shuffle again only under the same rule as setupUI: more
                // than one sura and PLAY_NEXT set. Turning it on disables shuffle.
                if (loopOn) {
                    suraPlayer.setLooping(false);
                    loopOn = false;
                    loopBtn.setImageResource(R.drawable.loop_disabled_icon);
                    if (suras.size() != 1) {
                        Settings settings = Settings.getInstance(this);
                        if (settings.getBoolean("PLAY_NEXT")) {
                            shuffleBtn.setEnabled(true);
                        }
                    }
                } else {
                    suraPlayer.setLooping(true);
                    loopOn = true;
                    loopBtn.setImageResource(R.drawable.loop_enabled_icon);
                    shuffleBtn.setEnabled(false);
                }
                break;
            case R.id.fast_forward_btn:
                // Jumps 5000 ms; at 12000 ms forward goes to 17000 and rewind to 7000.
                suraPlayer.seekTo(suraPlayer.getCurrentPosition()+5000);
                break;
            case R.id.fastrewind_btn:
                suraPlayer.seekTo(suraPlayer.getCurrentPosition()-5000);
                break;
            case R.id.download_btn:
                // Without the permission, the system asks for it and the answer arrives in
                // onRequestPermissionsResult, which then calls downloadSura.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        downloadSura();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    downloadSura();
                }
                break;
            case R.id.shuffle_btn:
                // Looping is turned off on the player in both branches. While shuffle is on the
                // loop button is disabled, so the two modes are not used together.
                suraPlayer.setLooping(false);
                if (shuffleOn) {
                    shuffleOn = false;
                    loopBtn.setEnabled(true);
                    shuffleBtn.setImageResource(R.drawable.shuffle_disabled_icon);
                    enablePreviousAndNextBtns();
                } else {
                    shuffleOn = true;
                    shuffleBtn.setImageResource(R.drawable.shuffle_enabled_icon);
                    loopBtn.setEnabled(false);
                    nextBtn.setEnabled(true);
                    previousBtn.setEnabled(true);
                }
                break;
        }
    }

    /**
     * Splits milliseconds into fields. For 3725000 ms: h = 1, m = 62 − 60 = 2, s = 3725 − 3720 =
     * 5, giving "01:02:05"; 125000 ms has h = 0 and gives "02:05". Numbers are formatted with the
     * selected language's locale.
     */
    void setTimeText(AppCompatTextView view, long duration) {
        long h = TimeUnit.MILLISECONDS.toHours(duration);
        long m = TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration));
        long s = TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration));

        if (h == 0) {
            view.setText(String.format(new Locale(language.getLanguageCode()),
                    "%02d:%02d", m, s));
        } else {
            view.setText(String.format(new Locale(language.getLanguageCode()),
                    "%02d:%02d:%02d", h, m, s));

        }
    }

    /**
     * On M and up the dialog appears only when the file is not there yet; on older versions it is
     * shown every time.
     */
    void downloadSura() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!suraFile.exists()) {
                showDownloadConfirmDialog();
            }
        } else {
            showDownloadConfirmDialog();
        }

    }

    /**
     * The button is hidden first so the same sura cannot be queued twice from this screen.
     */
    void executeSuraDownload() {

        downloadBtn.setVisibility(View.GONE);

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(currentSura.getSuraUrl()));
        // The destination matches the path held in suraFile, so checkSuraFile finds the file after
        // the download finishes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setMimeType("audio/mp3")
                .setTitle(currentSura.getName())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                        File.separator + getString(R.string.app_name)
                                + File.separator + reciter.getName()
                                + File.separator + currentSura.getName() + ".mp3")
                .setDescription(reciter.getName());

        // getSystemService may return null, in which case nothing is queued even though the button
        // is already hidden.
        if (downloadManager != null) downloadManager.enqueue(request);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is interrupted; that case, a denial or any other
        // request code shows the denied toast.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadSura();
        } else {
            Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When the file exists, the sura's URL is rewritten to the local path, and the player loads
     * that path next. For suras taken from the list, the rewritten object is the list's own
     * element, so the local path stays in use if that sura comes back later.
     */
    void checkSuraFile() {
        if (suraFile.exists()) {
            currentSura.setSuraUrl(suraFile.getPath());
            downloadBtn.setVisibility(View.GONE);
            Toast.makeText(SuraPlayerActivity.this, R.string.offline_sura_ioast, Toast.LENGTH_SHORT).show();
        } else {
            downloadBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the pause icon first because onPrepared starts playback by itself. reset returns the
     * player to its idle state, which setDataSource needs, and prepareAsync leads back to
     * onPrepared, which re-enables the controls.
     */
    void playNextSura(final MediaPlayer mp, Sura sura) {
        playAndPauseBtn.setImageResource(R.drawable.pause_icon);
        disableButtons();
        if (shuffleOn) {
            shuffle();
        } else {
            // Outside shuffle the caller passes the list element that matches the current sura,
            // and the button state keeps index + 1 within the list.
            currentSura = suras.get(suras.indexOf(sura)+1);
            checkLocalOrOnline();
        }
        mp.reset();
        try {
            mp.setDataSource(currentSura.getSuraUrl());
            mp.prepareAsync();
            suraNameText.setText(currentSura.getName());
        } catch (IOException e) {
            Toast.makeText(SuraPlayerActivity.this, getString(R.string.media_player_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Mirrors playNextSura but steps back one place, since the previous button is disabled on the
     * first sura outside shuffle.
     */
    void playPreviousSura(final MediaPlayer mp, Sura sura) {
        playAndPauseBtn.setImageResource(R.drawable.pause_icon);
        disableButtons();
        if (shuffleOn) {
            shuffle();
        } else {
            currentSura = suras.get(suras.indexOf(sura)-1);
            checkLocalOrOnline();
        }
        mp.reset();
        try {
            mp.setDataSource(currentSura.getSuraUrl());
            mp.prepareAsync();
            suraNameText.setText(currentSura.getName());
        } catch (IOException e) {
            Toast.makeText(SuraPlayerActivity.this, getString(R.string.media_player_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Picks a uniformly random index in [0, size), so the current sura can be chosen again, and
     * then resolves the local or online URL for it.
     */
    void shuffle() {
        Random random = new Random();
        int index = random.nextInt(suras.size());
        currentSura = suras.get(index);
        checkLocalOrOnline();
    }

    /**
     * Repeats the setupUI path and permission logic for the newly chosen sura, so a downloaded
     * copy is preferred and the download button shows only when none exists.
     */
    void checkLocalOrOnline() {
        //get sura file
        suraFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + getString(R.string.app_name) + File.separator
                + reciter.getName() + File.separator + currentSura.getName() + ".mp3");
        if (!getIntent().hasExtra("LOCAL")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    checkSuraFile();
                }
            } else {
                checkSuraFile();
            }
        }
    }

    /**
     * Inflated with no parent because the dialog supplies its own window for the view.
     */
    void showDownloadConfirmDialog() {
        View view = getLayoutInflater().inflate(R.layout.confirm_download_dialog_layout, null);
        AppCompatButton okBtn = view.findViewById(R.id.ok_btn);
        AppCompatButton cancelBtn = view.findViewById(R.id.cancel_btn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeSuraDownload();
                confirmDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // Not cancelable, so only OK or Cancel close the dialog; the transparent window background
        // lets the layout's own background show.
        confirmDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        if (confirmDialog.getWindow() != null) {
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        confirmDialog.show();
    }
}
