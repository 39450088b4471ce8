/*
 * Shows a reciter's suras as a searchable list, built either from the reciter's comma-separated
 * sura numbers and the language's names JSON, or, when the intent carries LOCAL, from the files in
 * the folder named by the reciter's server path. onCreate runs setupUi first, which reads the
 * LANGUAGE and RECITER extras and gives the adapter the same suras list that either loader then
 * fills in place. Typing a search query switches the adapter between suras and the filtered
 * surasFilter. A tap opens the player with the full list. In local mode a long press stores a
 * position that the context menu uses to delete that file and reload. The download item opens the
 * download screen, asking for storage write permission first on API 23 and up.
 */
package com.pellerix.quran;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurasActivity extends AppCompatActivity
{
    final static String SURAS = "SURAS";
    final static String SURA = "SURA";
    /**
     * The adapter holds this same instance, so the loaders clear and refill it in place and then
     * notify, rather than replacing it.
     */
    ArrayList<Sura> suras;
    /**
     * Reused for every non-empty query: it is cleared, refilled, and handed to the adapter while a
     * search is active.
     */
    ArrayList<Sura> surasFilter;
    SurasAdapter surasAdapter;
    RecyclerView surasList;
    Language language;
    Reciter reciter;
    File reciterFolder;
    private InterstitialAd interstitialAd;
    /**
     * Adapter position of the last long-pressed row in local mode. It indexes the adapter's
     * current list, which may be the filtered one, not necessarily suras.
     */
    int currentPosition;

    public int getCurrentPosition() {
        return currentPosition;
    }
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Only the download item is handled here; any other item returns false so it falls through to
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.download_item)
        {
            // Below API 23 the permission is granted at install time, so the download screen opens
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission
                        (SurasActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showDownloadSurasActivity();
                } else {
                    // The request code must match the check in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions
                            (SurasActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SuraPlayerActivity.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
            else
                showDownloadSurasActivity();
            return true;
        }
        return false;
    }
    void showDownloadSurasActivity()
    {
        Intent intent = new Intent(SurasActivity.this, DownloadSurasActivity.class);
        intent.putExtra("RECITER", reciter).putExtra("SURAS", suras).putExtra("LANGUAGE", language);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, an empty result array from a cancelled request, or any other request code all
        // end in the denied toast.
        if (requestCode == SuraPlayerActivity.WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            showDownloadSurasActivity();
        } else {
            Toast.makeText(SurasActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suras);
        // setupUi must run first because both loaders need reciter, language, suras and the
        // adapter it creates.
        setupUi();
        if (getIntent().hasExtra("LOCAL"))
            showLocalFiles();
        else
            showSuras();

    }

    private void showLocalFiles()
    {
        // The list stays hidden until at least one file is found.
        surasList.setVisibility(View.GONE);
        reciterFolder = new File(reciter.getServer());
        // Clearing and notifying before the rescan drops stale rows, for example the row of a file
        // that was just deleted.
        suras.clear();
        surasAdapter.notifyDataSetChanged();
        if (reciterFolder.exists())
        {
            File files[] = reciterFolder.listFiles();
            if (null != files)
            {
                for (File file : files)
                {
                    if (file.isFile())
                    {
                        // The display name is the file name without its last extension, e.g.
                        // "001.mp3" becomes "001".
                        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
                        Sura sura = new Sura(name, file.getPath());
                        suras.add(sura);
                    }
                }
                if (getSupportActionBar() != null)
                {
                    getSupportActionBar().setTitle(R.string.downloads);
                    // An empty folder, for example after the last file is deleted, closes the
                    // screen. This branch runs only when an action bar exists.
                    if(suras.size() >= 1)
                    {
                        // Formatted with the language's locale, so 3 files give "<reciter name> -
                        // 3" with locale digits.
                        getSupportActionBar().setSubtitle(String.format(new Locale(language.getLanguageCode()), "%s - %d", reciter.getName(), suras.size()));
                        surasList.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        finish();
                    }
                }
                surasAdapter.notifyDataSetChanged();
            }
        }
        // Re-runs onPrepareOptionsMenu so the download item is hidden in local mode.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.download_item).setVisible(true);
        menu.findItem(R.id.search_item).setVisible(true);
        SearchView searchView = (SearchView) menu.findItem(R.id.search_item).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full list in plain mode without touching
                // surasFilter.
                if(newText.isEmpty())
                {
                    surasAdapter.setViewMode("NORMAL");
                    surasAdapter.setSuras(suras);
                    surasAdapter.notifyDataSetChanged();
                }
                else
                {
                    surasFilter.clear();
                    for(Sura sura : suras)
                    {
                        // The match is a case-sensitive substring test on the display name.
                        if(sura.getName().contains(newText))
                        {
                            surasFilter.add(sura);
                        }
                    }
                    // Filter, mode and list are all set before the notify, because binding reads
                    // all three.
                    surasAdapter.setFilter(newText);
                    surasAdapter.setViewMode("SEARCH");
                    surasAdapter.setSuras(surasFilter);
                    surasAdapter.notifyDataSetChanged();
                }
                // Returning true marks every query change as handled.
                return true;
            }
        });
        return true;
    }

    private void setupUi()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.banner_view);
        adView.loadAd(adRequest);

        interstitialAd = new InterstitialAd (this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        surasFilter = new ArrayList<>();
        setSupportActionBar(findViewById(R.id.main_toolbar));
        surasList = findViewById(R.id.main_list);
        surasList.setHasFixedSize(true);
        // suras must exist before the adapter is built on it below.
        suras = new ArrayList<>();

        language = getIntent().getParcelableExtra("LANGUAGE");
        reciter = getIntent().getParcelableExtra("RECITER");
        surasAdapter = new SurasAdapter(suras);
        surasAdapter.setViewMode("NORMAL");

        surasList.setAdapter(surasAdapter);

        surasAdapter.setOnItemClickListener(new SurasAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(int position)
            {
                // The ad is shown only if it has finished loading; the player starts either way.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
                Intent intent = new Intent(SurasActivity.this, SuraPlayerActivity.class);
                // The sura comes from the adapter's current list, so a tap on a filtered row picks
                // the matching sura, while the full suras list is always passed along.
                intent.putExtra("SURA", surasAdapter.getSuras().get(position))
                        .putExtra("RECITER", reciter)
                        .putExtra("LANGUAGE", language)
                        .putExtra("SURAS", suras);
                // Passes LOCAL on so the player receives the local-file mode with the sura's file
                // path.
                if(getIntent().hasExtra("LOCAL"))
                    intent.putExtra("LOCAL", true);
                startActivity(intent);
            }
        });
        surasAdapter.setOnItemLongClickListener(new SurasAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClicked(View view, int position) {
                // Long presses act only in local mode, where they store the position and register
                // the pressed view for the context menu.
                if(getIntent().hasExtra("LOCAL")) {
                    setCurrentPosition(position);
                    registerForContextMenu(view);
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.main_context_menu, menu);

    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // In local mode getSuraUrl holds the file path, set from file.getPath() in showLocalFiles.
        File file = new File(surasAdapter.getSuras().get(getCurrentPosition()).getSuraUrl());

        if (file.exists() && file.delete())
        {
            // Rescans the folder, which also finishes the screen if no files remain.
            showLocalFiles();
            Toast.makeText(this, getString(R.string.file_deleted_successfully), Toast.LENGTH_SHORT).show();
            return true;
        }
        Toast.makeText(this, getString(R.string.file_not_deleted), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Each reciter number is a 1-based index into the Suras_Name array, and it also fixes the
     * audio file number.
     */
    private void showSuras()
    {

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setTitle(reciter.getName());
        }

        String name, url;
        ArrayList<String> allSurasNames = new ArrayList<>();
        ArrayList<String> suraIndexes = new ArrayList<>(Arrays.asList(reciter.getSuras().split(",")));
        try
        {
            JSONObject jsonObject = new JSONObject(language.getSurasNamesJson());
            JSONArray jsonArray = jsonObject.getJSONArray("Suras_Name");
            for(int i = 0; i < jsonArray.length(); i++)
            {
                // The full name list is kept so that a name can be mapped back to its position
                // when building the URL.
                allSurasNames.add(jsonArray.getJSONObject(i).getString("name").trim());
            }
            for(String index : suraIndexes)
            {
                // Index "2" reads array element 1.
                name = jsonArray.getJSONObject(Integer.parseInt(index) - 1).getString("name").trim();
                // audio files are named by the three-digit sura number, e.g. 001.mp3
                url =  reciter.getServer() + "/" + String.format(Locale.ENGLISH,"%03d", allSurasNames.indexOf(name) + 1) + ".mp3";
                suras.add(new Sura(name, url));
            }
            if (getSupportActionBar() != null)
            {
                // On a JSONException the loop stops, suras keeps the entries added so far, and
                // this subtitle, the notify and the visibility change are skipped.
                getSupportActionBar().setSubtitle(String.format(new Locale(language.getLanguageCode()), "%d", suras.size()));
            }
            surasAdapter.notifyDataSetChanged();
            surasList.setVisibility(View.VISIBLE);
        }
        catch (JSONException ignore)
        {

        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Local mode hides the download item. Returning true lets the menu be shown.
        if(getIntent().hasExtra("LOCAL"))
            menu.findItem(R.id.download_item).setVisible(false);
        return true;
    }
}
