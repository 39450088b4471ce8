/*
 * Lets the user pick which suras of one reciter to download, using the language, reciter and sura
 * list passed in through the "LANGUAGE", "RECITER" and "SURAS" extras. DownloadSurasAdapter owns
 * the selection state. This screen listens to it and keeps three things in step with it: the
 * select-all checkbox in the menu, the download button and the toolbar subtitle. After a
 * confirmation dialog, the adapter queues the downloads and the screen closes.
 */
package com.pellerix.quran;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadSurasActivity extends AppCompatActivity {


    RecyclerView downloadSurasList;
    ArrayList<Sura> suras;
    Reciter currentReciter;
    DownloadSurasAdapter downloadSurasAdapter;
    Language language;
    AppCompatCheckBox selectAllCheckBox;
    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_suras);
        setupUi();
    }

    private void setupUi() {
        downloadSurasList = findViewById(R.id.main_list);
        downloadSurasList.setHasFixedSize(true);
        // All three extras are needed. The reciter name becomes the title and part of each file
        // path, and the language code sets the locale of the subtitle counter.
        language = getIntent().getParcelableExtra("LANGUAGE");
        currentReciter = getIntent().getParcelableExtra("RECITER");
        suras = getIntent().getParcelableArrayListExtra("SURAS");
        downloadSurasAdapter = new DownloadSurasAdapter(this, suras, currentReciter);
        downloadSurasList.setAdapter(downloadSurasAdapter);
        // This fires after each row toggle and after selectAll or selectNone, so every view that
        // shows the selection is refreshed in one place.
        downloadSurasAdapter.setOnCheckedStateChangedListener(new DownloadSurasAdapter.OnCheckedStateChangedListener() {
            @Override
            public void onCheckedStateChanged() {
                // The checkbox exists only after the options menu has been built, so this listener
                // can run before it is assigned.
                if (selectAllCheckBox != null)
                    selectAllCheckBox.setChecked(downloadSurasAdapter.allSurasSelected());
                // The button is enabled only when at least one selected sura is not yet on disk.
                findViewById(R.id.download_suras_btn).setEnabled(downloadSurasAdapter.canDownloadSuras());
                if (getSupportActionBar() != null) {
                    // Downloaded suras count as selected, so with 3 of 114 suras checked the
                    // subtitle reads "3 / 114", formatted with the chosen language's locale.
                    if (downloadSurasAdapter.getSelectedSurasCount() == 0)
                        getSupportActionBar().setSubtitle("");
                    else
                        getSupportActionBar().setSubtitle(String.format(new Locale(language.getLanguageCode()), "%d / %d", downloadSurasAdapter.getSelectedSurasCount(), suras.size()));
                }
            }
        });
        // The toolbar must be installed before getSupportActionBar can return it for the title.
        setSupportActionBar(findViewById(R.id.main_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(currentReciter.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menu.findItem(R.id.select_all_item).setVisible(true);
        // The checkbox is the menu item's action view. It is kept in a field so the adapter
        // listener can mirror the selection state onto it.
        selectAllCheckBox = menu.findItem(R.id.select_all_item).getActionView().findViewById(R.id.select_all_checkbox);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time the click arrives, the box has already toggled. Unchecking calls
                // selectNone, which still keeps downloaded suras selected.
                if (selectAllCheckBox.isChecked())
                    downloadSurasAdapter.selectAll();
                else
                    downloadSurasAdapter.selectNone();
            }
        });
        return true;
    }

    /**
     * Takes a View so it can act as a click handler. It only opens the confirmation.
     */
    public void downloadSuras(View view) {
        showDownloadConfirmDialog();
    }

    void showDownloadConfirmDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.confirm_download_dialog_layout, null);
        AppCompatButton okBtn, cancelBtn;
        okBtn = dialogView.findViewById(R.id.ok_btn);
        cancelBtn = dialogView.findViewById(R.id.cancel_btn);
        // Downloads are queued with the system DownloadManager, so they continue after this
        // activity finishes.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadSurasAdapter.downloadSuras();
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // Because the dialog cannot be cancelled, only its two buttons close it. The field gives
        // the cancel button a reference to dismiss.
        confirmDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
        // A transparent window background lets the inflated layout supply its own visible
        // background.
        if (confirmDialog.getWindow() != null)
            confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmDialog.show();
    }
}
