/*
 * Binds a list of Reciter objects to rows that show the name and, optionally, the rewaya. In
 * NORMAL mode the name is plain text; in SEARCH mode each occurrence of the filter string is
 * coloured. The owner changes the list, mode, filter and rewaya flag through setters and must call
 * notifyDataSetChanged itself, since the setters do not. Row taps and long presses are passed on,
 * with the adapter position, to listeners supplied by the owner.
 */
package com.pellerix.quran;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecitersAdapter extends RecyclerView.Adapter<RecitersAdapter.ViewHolder> {
    /**
     * Held by reference, so an owner that clears or refills this list sees the change shown after
     * a notify.
     */
    private ArrayList<Reciter> reciters;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * NORMAL or SEARCH. It must be set before the first bind, since formatReciterName calls equals
     * on it.
     */
    private String viewMode;
    static final String NORMAL = "NORMAL";
    private boolean showRewaya = true;
    static final String SEARCH = "SEARCH";
    private String filter;

    RecitersAdapter(ArrayList<Reciter> r) {
        reciters = r;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    void setReciters(ArrayList<Reciter> r) {
        reciters = r;
    }

    ArrayList<Reciter> getReciters() {
        return reciters;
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

    void setFilter(String filter){
        this.filter = filter;
    }

    void setShowRewaya(boolean value) {
        showRewaya = value;
    }

    @NonNull
    @Override
    public RecitersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecitersAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reciter_item,
                parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        formatReciterName(holder.reciterName, getReciters().get(position));
        // Rows are recycled, so visibility is set in both branches; otherwise a row hidden once
        // would stay hidden when reused.
        if (!showRewaya)
            holder.rewaya.setVisibility(View.GONE);
        else {
            holder.rewaya.setText(getReciters().get(position).getRewaya());
            holder.rewaya.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return getReciters().size();
    }

    private void formatReciterName(AppCompatTextView reciterName, Reciter reciter) {
        if (getViewMode().equals(NORMAL))
            reciterName.setText(reciter.getName());
        else {
            // Highlight every occurrence of the search filter in the name
            SpannableString spannableString = new SpannableString(reciter.getName());
            // Each search starts one past the previous match start, so overlapping matches are all
            // coloured: filter aa in aaa colours ranges 0 to 2 and 1 to 3. The loop ends when
            // indexOf returns -1.
            for (int i = 0; (i = reciter.getName().indexOf(getFilter(), i)) != -1; i++) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#AA00FF"));
                spannableString.setSpan(foregroundColorSpan, i, i + getFilter().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            reciterName.setText(spannableString);
        }
    }

    interface OnItemClickListener {
        void onItemClicked(int position);
    }

    interface OnItemLongClickListener {
        void onItemLongClicked(View view, int position);
    }

    /**
     * Each holder catches its own row's taps and long presses and forwards them to the adapter's
     * listeners, which must be set before any tap.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        AppCompatTextView reciterName;
        AppCompatTextView rewaya;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            reciterName = itemView.findViewById(R.id.reciter_name_text);
            rewaya = itemView.findViewById(R.id.rewaya_text);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position in the adapter's list.
            onItemClickListener.onItemClicked(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            onItemLongClickListener.onItemLongClicked(v, getAdapterPosition());
            // Returning false leaves the long press unconsumed, so the view can go on to show its
            // context menu if one is registered.
            return false;
        }
    }
}
