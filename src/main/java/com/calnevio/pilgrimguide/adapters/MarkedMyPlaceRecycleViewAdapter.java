/*
 * Shows a list of MarkedPlace items as one-line rows holding each place's title. The constructor
 * keeps the caller's list itself, so removeItem removes from that same list before reporting the
 * one removed row. Each row click goes to the registered listener with the whole list and the
 * row's current position, which lets the listener look up the tapped place.
 */
package com.calnevio.pilgrimguide.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.models.MarkedPlace;

import java.util.Collections;
import java.util.List;

public class MarkedMyPlaceRecycleViewAdapter extends RecyclerView.Adapter<MarkedMyPlaceRecycleViewAdapter.TheViewHolder>{
    List<MarkedPlace> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;

    class TheViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        public TheViewHolder(final View itemView) {
            super(itemView);
            // Loaded once for each created holder. Binding only sets the text, so recycled rows
            // keep this font.
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvTentTitle);
            tvTitle.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so it reflects rows removed since
                    // the holder was created.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition());
                }
            });
        }
    }

    public MarkedMyPlaceRecycleViewAdapter(Context c, List<MarkedPlace> lstModel) {
        this.inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
    }

    @Override
    public TheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_one_line, parent, false);
        TheViewHolder holder = new TheViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(TheViewHolder holder, int position) {
        MarkedPlace model = lstModel.get(position);
        holder.tvTitle.setText(model.getTitle());
    }

    @Override
    public int getItemCount() {
        return lstModel.size();
    }

    /**
     * The list is changed first, so getItemCount already reports the smaller size when the
     * RecyclerView lays out the removal.
     */
    public void removeItem(int pos) {
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View view, List<MarkedPlace> model, int position);
    }

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener) {
        this.listener = listener;
    }
}
