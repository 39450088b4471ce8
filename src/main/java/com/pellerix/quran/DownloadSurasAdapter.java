/*
 * Shows one checkbox row per sura and tracks two lists that run parallel to the suras list by
 * index: whether each sura is selected and whether its mp3 already exists. A file is counted as
 * downloaded when it exists at Downloads/<app name>/<reciter name>/<sura name>.mp3. The existence
 * checks and the DownloadManager destination both build this same path. Every selection change
 * calls the listener without a null check, so setOnCheckedStateChangedListener must be called
 * before any row toggles or selectAll/selectNone runs. downloadSuras queues a DownloadManager
 * request for each selected sura whose file is still missing.
 */
package com.pellerix.quran;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public class DownloadSurasAdapter extends RecyclerView.Adapter<DownloadSurasAdapter.ViewHolder> {

    private ArrayList<Sura> suras;
    private Context context;
    /**
     * Entry i is true when sura i is checked. Suras already on disk start out true.
     */
    private ArrayList<Boolean> selectedSuras;
    /**
     * This list is filled once in the constructor and is not refreshed after downloads finish.
     */
    private ArrayList<Boolean> downloadedSuras;
    private Reciter currentReciter;
    private OnCheckedStateChangedListener onCheckedStateChangedListener;

    private ArrayList<Boolean> getSelectedSuras() {
        return selectedSuras;
    }

    private ArrayList<Boolean> getDownloadedSuras() {
        return downloadedSuras;
    }

    void setOnCheckedStateChangedListener(OnCheckedStateChangedListener onCheckedStateChangedListener) {
        this.onCheckedStateChangedListener = onCheckedStateChangedListener;
    }

    private ArrayList<Sura> getSuras() {
        return suras;
    }

    /**
     * Rebuilds the list with one true per sura. notifyDataSetChanged then rebinds every visible
     * row.
     */
    void selectAll() {
        getSelectedSuras().clear();
        for (Sura sura : getSuras()) getSelectedSuras().add(true);
        notifyDataSetChanged();
        onCheckedStateChangedListener.onCheckedStateChanged();
    }

    /**
     * "None" still keeps downloaded suras selected. For example, if two suras are on disk, the
     * selected count after this call is 2, not 0.
     */
    void selectNone() {
        getSelectedSuras().clear();
        for (int i = 0; i < getSuras().size(); i++) {
            if (getDownloadedSuras().get(i))
                getSelectedSuras().add(true);
            else getSelectedSuras().add(false);
        }
        notifyDataSetChanged();
        onCheckedStateChangedListener.onCheckedStateChanged();
    }

    DownloadSurasAdapter(Context context, ArrayList<Sura> suras, Reciter currentReciter) {
        this.currentReciter = currentReciter;
        this.context = context;
        this.suras = suras;
        selectedSuras = new ArrayList<>();
        downloadedSuras = new ArrayList<>();
        for (Sura sura : getSuras()) {
            // Selected and downloaded start equal, so a file already on disk shows as checked and
            // counts toward the selection.
            if (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + context.getString(R.string.app_name) + File.separator + currentReciter.getName() + File.separator +
                    sura.getName() + ".mp3").exists()) {
                getDownloadedSuras().add(true);
                getSelectedSuras().add(true);
            } else {
                getDownloadedSuras().add(false);
                getSelectedSuras().add(false);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_sura_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ((AppCompatCheckBox) holder.itemView).setTextColor(getDownloadedSuras().get(position) ? Color.GRAY : Color.BLACK);
        // Downloaded rows are greyed out and disabled so they cannot be unchecked. They show as
        // checked even if their selected entry were false.
        holder.itemView.setEnabled(!getDownloadedSuras().get(position));
        ((AppCompatCheckBox) holder.itemView).setText(getSuras().get(position).getName());
        ((AppCompatCheckBox) holder.itemView).setChecked(getSelectedSuras().get(position) || getDownloadedSuras().get(position));
    }

    @Override
    public int getItemCount() {
        return suras.size();
    }

    /**
     * This count includes downloaded suras, because they stay selected.
     */
    int getSelectedSurasCount() {
        int count = 0;
        for (Boolean selected : selectedSuras) {
            if (selected)
                count++;
        }
        return count;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
            ((AppCompatCheckBox) itemView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition maps the recycled row back to its index in suras, so the
                    // toggle is stored for the right sura.
                    selectedSuras.set(getAdapterPosition(), isChecked);
                    onCheckedStateChangedListener.onCheckedStateChanged();
                }
            });
        }
    }

    void downloadSuras() {
        for (int i = 0; i < getSelectedSuras().size(); i++) {
            if (getSelectedSuras().get(i)) {
                // Disk is checked again here, so a file that appeared after construction is not
                // downloaded a second time.
                if (!new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + context.getString(R.string.app_name) + File.separator + currentReciter.getName() + File.separator
                        + getSuras().get(i).getName() + ".mp3").exists())
                    downloadSura(getSuras().get(i));
            }
        }
    }

    private void downloadSura(Sura sura) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request URL is the sura's own URL. The saved file name is the sura name plus ".mp3",
        // which matches the existence checks above.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sura.getSuraUrl()));
        // Either Wi-Fi or mobile data may be used, and the system shows a notification while the
        // download runs.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setMimeType("audio/mp3")
                .setTitle(sura.getName())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, File.separator + context.getString(R.string.app_name) + File.separator + currentReciter.getName() + File.separator
                        + sura.getName() + ".mp3")
                .setDescription(currentReciter.getName());
        // If the download service is unavailable, nothing is queued for this sura and no error is
        // raised.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
    }

    interface OnCheckedStateChangedListener {
        void onCheckedStateChanged();
    }

    /**
     * An empty list counts as all selected.
     */
    boolean allSurasSelected() {
        for (boolean selectedSura : getSelectedSuras()) {
            if (!selectedSura)
                return false;
        }
        return true;
    }

    /**
     * This is true only when some selected sura is not yet downloaded, so a selection made up only
     * of files on disk keeps the button disabled.
     */
    boolean canDownloadSuras() {
        for (int i = 0; i < getSelectedSuras().size(); i++) {
            if (getSelectedSuras().get(i) && !getDownloadedSuras().get(i))
                return true;
        }
        return false;
    }
}
