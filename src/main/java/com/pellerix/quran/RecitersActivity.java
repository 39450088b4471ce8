/*
 * Lists reciters in two tabs picked with the bottom navigation: an online list parsed from the
 * chosen language's reciters JSON, and a downloads list built from the non-empty subfolders of an
 * app-named folder in the public Downloads directory. Both tabs fill the same reciters list, which
 * the adapter shows, and the search box swaps the adapter to a separate list of matches and back.
 * Tapping an entry opens SurasActivity with the reciter, the language and, in the downloads tab, a
 * LOCAL flag. Long-pressing a download offers to delete its folder after a confirmation.
 * selectedNavigationItem records the current tab and decides how clicks, long presses and resume
 * behave.
 */
package com.pellerix.quran;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecitersActivity extends AppCompatActivity {
    BottomNavigationView mainBottomNavigationView;
    /**
     * Root of the downloaded audio: the app-named folder inside the public Downloads directory,
     * set in setupUi. Each non-empty subfolder counts as one downloaded reciter.
     */
    File mainFolder;
    /**
     * Backing list for both tabs. The adapter is built on this same object, so clearing or filling
     * it changes what the adapter shows for as long as the adapter still points at it.
     */
    ArrayList<Reciter> reciters;
    RecyclerView recitersList;
    Language language;
    /**
     * Holds RECITERS_ITEM or DOWNLOADS_ITEM. onCreate sets it before onResume or any click
     * listener can read it, and those reads call equals on it directly.
     */
    String selectedNavigationItem;
    private static String RECITERS_ITEM = "RECITERS_ITEM";
    static String DOWNLOADS_ITEM = "DOWNLOADS_ITEM";
    /**
     * Adapter position of the last long-pressed download, read later by the delete dialog's OK
     * button.
     */
    int currentPosition;
    AlertDialog confirmDialog;
    RecitersAdapter recitersAdapter;
    /**
     * Reused list of search matches, handed to the adapter while the query is non-empty.
     */
    private ArrayList<Reciter> recitersFilter;
    /**
     * Intent extra keys for SurasActivity: LOCAL marks a downloaded reciter and RECITER carries
     * the reciter itself.
     */
    static final String LOCAL = "LOCAL";
    static final String RECITER = "RECITER";
    private InterstitialAd interstitialAd;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getSelectedNavigationItem() {
        return selectedNavigationItem;
    }

    public void setSelectedNavigationItem(String item) {
        selectedNavigationItem = item;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true. Any other id returns false so the framework can handle
        // it, including the search item, whose action view does the work.
        switch (item.getItemId()) {
            case R.id.settings_item:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.no_ads_item:
                // Tries the store app's market scheme first and falls back to the web page in a
                // browser when no activity can handle that scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.quran.paid")));
                } catch (ActivityNotFoundException activityNotFoundException) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.quran.paid")));
                }
                return true;
            case R.id.privacy_policy_item:
                new CustomTabsIntent.Builder()
                        .build().launchUrl(this, Uri.parse("https://privacy.example/privacy-policy"));
                return true;
            case R.id.rate_item:
                try {
                    // Same market-then-web fallback as the no-ads item, keyed by this app's own
                    // package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException activityNotFoundException) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.settings_item).setVisible(true);
        menu.findItem(R.id.no_ads_item).setVisible(true);
        menu.findItem(R.id.search_item).setVisible(true);
        menu.findItem(R.id.privacy_policy_item).setVisible(true);
        menu.findItem(R.id.rate_item).setVisible(true);
        // Download and select-all are hidden on this screen, while the general items and search
        // are shown.
        menu.findItem(R.id.download_item).setVisible(false);
        menu.findItem(R.id.select_all_item).setVisible(false);

        ((SearchView) menu.findItem(R.id.search_item).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // An empty query, which also arrives when the box is cleared, restores the full
                // list and plain names.
                if (s.isEmpty()) {
                    recitersAdapter.setViewMode(RecitersAdapter.NORMAL);
                    recitersAdapter.setReciters(reciters);
                    recitersAdapter.notifyDataSetChanged();
                } else {
                    // Matches are rebuilt from scratch on every change, and contains is
                    // case-sensitive, so the query Ab matches Abdul but not abdul.
                    recitersFilter.clear();
                    for (Reciter r : reciters) {
                        if (r.getName().contains(s))
                            recitersFilter.add(r);
                    }
                    // The filter is set before SEARCH mode so that formatReciterName can colour
                    // each occurrence of the query.
                    recitersAdapter.setFilter(s);
                    recitersAdapter.setViewMode(RecitersAdapter.SEARCH);
                    recitersAdapter.setReciters(recitersFilter);
                    recitersAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reciters);
        ((App) getApplication()).setRecitersActivity(this);
        // setupUi must run first, because showReciters needs the adapter it creates and the
        // language it reads.
        setupUi();
        showReciters();
        // Set after the first fill; the listeners and onResume compare against it, and none of
        // them can run before this line.
        setSelectedNavigationItem(RECITERS_ITEM);
    }

    private void setupUi() {
        // The interstitial is loaded up front so it can be shown on the first reciter tap if it is
        // ready by then.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        AdView adView = findViewById(R.id.banner_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The views must be found before the adapter is attached to recitersList below.
        defineViews();
        mainFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator
                + getString(R.string.app_name));
        reciters = new ArrayList<>();
        // The adapter receives the reciters list object itself, so later clears and adds show up
        // after a notify.
        recitersAdapter = new RecitersAdapter(reciters);
        recitersList.setAdapter(recitersAdapter);
        recitersAdapter.setOnItemClickListener(new RecitersAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // The ad is shown only when it has already loaded, and the new screen is started
                // either way.
                if (interstitialAd.isLoaded())
                    interstitialAd.show();
                Intent intent = new Intent(RecitersActivity.this, SurasActivity.class);
                if (getSelectedNavigationItem().equals(DOWNLOADS_ITEM))
                    intent.putExtra(LOCAL, true);
                // Reads from the adapter's current list rather than reciters, so a tap on a search
                // result maps to the right reciter.
                intent.putExtra(RECITER, recitersAdapter.getReciters().get(position));
                intent.putExtra("LANGUAGE", language);
                startActivity(intent);
            }
        });
        recitersAdapter.setOnItemLongClickListener(new RecitersAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClicked(View v, int position) {
                // Only downloaded folders can be deleted. In the downloads tab the pressed view is
                // registered for the context menu and its position is kept for the dialog;
                // otherwise the view is unregistered.
                if (getSelectedNavigationItem().equals(DOWNLOADS_ITEM)) {
                    setCurrentPosition(position);
                    registerForContextMenu(v);
                } else
                    unregisterForContextMenu(v);
            }
        });
        // The language comes from the launching intent and must be present before showReciters
        // parses its JSON.
        language = getIntent().getParcelableExtra("LANGUAGE");
        recitersFilter = new ArrayList<>();
        setSupportActionBar(findViewById(R.id.main_toolbar));
        mainBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.reciters_item:
                        // Reselecting the current tab does nothing, so the list is not rebuilt.
                        if (!getSelectedNavigationItem().equals(RECITERS_ITEM)) {
                            setSelectedNavigationItem(RECITERS_ITEM);
                            showReciters();
                        }
                        return true;
                    case R.id.downloads_item:
                        if (!getSelectedNavigationItem().equals(DOWNLOADS_ITEM)) {
                            setSelectedNavigationItem(DOWNLOADS_ITEM);
                            showDownloads();
                        }
                        return true;
                }
                return false;
            }
        });
    }

    private void defineViews() {
        mainBottomNavigationView = findViewById(R.id.main_bottom_navigation_view);
        recitersList = findViewById(R.id.main_list);
        recitersList.setHasFixedSize(true);
    }

    /**
     * Fills the online tab. It clears the shared list first, then parses the language's JSON: an
     * object whose reciters array holds objects with name, Server, rewaya and suras strings, each
     * becoming one Reciter. The subtitle shows the count, formatted with the language's locale.
     */
    private void showReciters() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.app_name));
        findViewById(R.id.no_download_image).setVisibility(View.GONE);
        reciters.clear();
        // Notifying right after the clear keeps the view from holding rows for items that are
        // gone.
        recitersAdapter.notifyDataSetChanged();
        recitersAdapter.setViewMode(RecitersAdapter.NORMAL);
        // Each invalidate re-runs onPrepareOptionsMenu, which shows search only while the list has
        // entries.
        supportInvalidateOptionsMenu();
        try {
            // A JSONException anywhere, such as a missing key, is swallowed. Reciters parsed
            // before it stay in the list, but the lines that refresh the adapter and the subtitle
            // are skipped.
            JSONObject jsonObject = new JSONObject(language.getRecitersJson());
            JSONArray jsonArray = jsonObject.getJSONArray("reciters");
            for (int i = 0; i < jsonArray.length(); i++) {
                reciters.add(new Reciter(jsonArray.getJSONObject(i).getString("name"),
                        jsonArray.getJSONObject(i).getString("Server"),
                        jsonArray.getJSONObject(i).getString("rewaya"),
                        jsonArray.getJSONObject(i).getString("suras")));
            }
            recitersAdapter.setReciters(reciters);
            recitersAdapter.notifyDataSetChanged();
            // Online entries carry a rewaya, so the second text line is shown.
            recitersAdapter.setShowRewaya(true);
            supportInvalidateOptionsMenu();
            if (getSupportActionBar() != null) {
                Locale locale = new Locale(language.getLanguageCode());
                getSupportActionBar().setSubtitle(String.format(locale, "%d", reciters.size()));
            }
        } catch (JSONException ignored) {
        }
        supportInvalidateOptionsMenu();
    }

    /**
     * Fills the downloads tab from disk. The subtitle is blanked until listFolders counts the
     * folders.
     */
    private void showDownloads() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.downloads));
            getSupportActionBar().setSubtitle("");
        }
        reciters.clear();
        // Also clears whatever list the adapter holds at the moment, which may be the search
        // results rather than reciters.
        recitersAdapter.getReciters().clear();
        recitersAdapter.notifyDataSetChanged();
        recitersAdapter.setViewMode(RecitersAdapter.NORMAL);
        supportInvalidateOptionsMenu();
        // From API 23 storage access is a runtime permission, and without it the empty-downloads
        // image is shown instead of a list. Older versions grant it at install, so the folders are
        // listed directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(RecitersActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                listFolders();
            } else {
                findViewById(R.id.no_download_image).setVisibility(View.VISIBLE);
            }
        } else {
            listFolders();
        }
    }

    /**
     * Turns each non-empty subfolder of mainFolder into a Reciter named after the folder, with the
     * folder path in the server slot and no rewaya or suras. For example, folders A with three
     * files and B with none give one entry, A. The empty image shows when mainFolder is missing,
     * unreadable or empty, or has no non-empty subfolder.
     */
    void listFolders() {
        if (mainFolder.exists()) {
            File[] files = mainFolder.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        File[] subFiles = file.listFiles();
                        if (subFiles != null && subFiles.length > 0) {
                            Reciter reciter = new Reciter(file.getName(), file.getPath(), null, null);
                            reciters.add(reciter);
                        }
                    }
                }
                if (getSupportActionBar() != null) {
                    if (reciters.size() >= 1) {
                        recitersAdapter.setReciters(reciters);
                        recitersAdapter.notifyDataSetChanged();
                        // Local entries have no rewaya, so that line is hidden.
                        recitersAdapter.setShowRewaya(false);
                        supportInvalidateOptionsMenu();
                        Locale locale = new Locale(language.getLanguageCode());
                        getSupportActionBar().setSubtitle(String.format(locale, "%d", reciters.size()));
                        findViewById(R.id.no_download_image).setVisibility(View.GONE);
                    } else
                        findViewById(R.id.no_download_image).setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.no_download_image).setVisibility(View.VISIBLE);
            }
        } else
            findViewById(R.id.no_download_image).setVisibility(View.VISIBLE);
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Inflated for the views registered in the long-click handler, which happens only in the
        // downloads tab.
        getMenuInflater().inflate(R.menu.main_context_menu, menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden while the list is empty, for example in a downloads tab with nothing
        // downloaded.
        menu.findItem(R.id.search_item).setVisible(reciters != null && !reciters.isEmpty());
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any item picked from the context menu opens the delete confirmation for the stored
        // position.
        showDeleteConfirmDialog();
        return true;
    }

    /**
     * Deletes depth-first. Children go before their folder because File.delete fails on a
     * non-empty directory. The result is that of deleting path itself, so any child left behind
     * makes it false.
     */
    boolean deleteFileOrDirectory(File path) {
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            if (files != null) {
                for (File file : files)
                    deleteFileOrDirectory(file);
            }
        }
        return path.delete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the downloads tab on return, so folders added or removed while this screen was
        // hidden show up.
        if (getSelectedNavigationItem().equals(DOWNLOADS_ITEM))
            showDownloads();
    }

    /**
     * Builds a fresh dialog on each call and keeps it in confirmDialog so that both button
     * handlers can dismiss it.
     */
    void showDeleteConfirmDialog() {
        View view = getLayoutInflater().inflate(R.layout.confirm_delete_dialog_layout, null);
        AppCompatButton okBtn = view.findViewById(R.id.ok_btn);
        AppCompatButton cancelBtn = view.findViewById(R.id.cancel_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For downloaded entries the server field holds the folder path that listFolders
                // stored.
                File file = new File(recitersAdapter.getReciters().get(getCurrentPosition()).getServer());
                if (deleteFileOrDirectory(file)) {
                    Toast.makeText(RecitersActivity.this, R.string.folder_deleted_successfully, Toast.LENGTH_SHORT)
                            .show();
                    // On success the tab is rebuilt from disk so the deleted folder disappears.
                    showDownloads();
                } else
                    Toast.makeText(RecitersActivity.this, R.string.folder_not_deleted, Toast.LENGTH_SHORT)
                            .show();
                // Hides the soft keyboard when a focused view exists, before the dialog closes.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && getCurrentFocus() != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                confirmDialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // Not cancelable, so back presses and outside taps do not close it; only the two buttons
        // do.
        confirmDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create();
        if (confirmDialog.getWindow() != null) {
            // A transparent window background lets the layout's own background shape show.
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        confirmDialog.show();
    }
}
