/*
 * Binds sura names into rows, showing the list reference the activity last set; it does not copy
 * the list. In "NORMAL" mode names are plain, and in any other mode every occurrence of the filter
 * is coloured. Row clicks and long clicks reach the activity through the two listener interfaces
 * with the adapter position. The view mode must be set before the first bind, and the filter
 * before any other mode, because binding reads both directly.
 */
package com.pellerix.quran;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SurasAdapter extends RecyclerView.Adapter<SurasAdapter.ViewHolder>
{

    /**
     * setSuras only swaps the reference; the caller must call notifyDataSetChanged afterwards.
     */
    private ArrayList<Sura> suras;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private String viewMode;
    private String filter;
    void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private String getViewMode() {
        return viewMode;
    }

    void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    private String getFilter() {
        return filter;
    }

    void setFilter(String filter) {
        this.filter = filter;
    }

    SurasAdapter(ArrayList<Sura> suras)
    {
        this.suras = suras;
    }

    ArrayList<Sura> getSuras()
    {
        return suras;
    }

    void setSuras(ArrayList<Sura> suras)
    {
        this.suras = suras;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sura_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        formatSuraName(holder.suraName, this.getSuras().get(position));
    }

    @Override
    public int getItemCount() {
        return this.getSuras().size();
    }

    private void formatSuraName(AppCompatTextView suraName, Sura sura)
    {
        if(getViewMode().equals("NORMAL"))
            suraName.setText(sura.getName());
        else
        {
            // highlight every occurrence of the search filter in the name
            SpannableString spannableString = new SpannableString(sura.getName());
            int startingPosition = 0;
            // The search resumes one character after each match start, so overlapping matches are
            // also coloured. For example, "aa" in "aaa" is marked at 0 and at 1.
            while (sura.getName().indexOf(this.getFilter(), startingPosition) != -1)
            {
                int start = sura.getName().indexOf(this.getFilter(), startingPosition);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#AA00FF")), start, start + getFilter().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                startingPosition = start + 1;
            }
            suraName.setText(spannableString);
        }
    }

    interface OnItemClickListener
    {
        void onItemClicked(int position);
    }

    interface OnItemLongClickListener {
        void onItemLongClicked(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener

    {
        AppCompatTextView suraName;
        ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            suraName = itemView.findViewById(R.id.sura_name_text);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClicked(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
             onItemLongClickListener.onItemLongClicked(v, getAdapterPosition());
            // Returning false leaves the long click unconsumed, so Android goes on to show a
            // registered context menu for the same press.
            return false;
        }
    }
}
