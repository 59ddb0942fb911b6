/*
 * Shows a list of HajjLocation items as one-line rows. Each row has the item's area text and a
 * favorite icon that appears only for favorites. The constructor keeps the caller's list itself,
 * so removeItem also removes from that list and then reports the single removed row. A row click
 * goes to the registered listener with the row view, the whole list and the row's current
 * position.
 */
package com.calnevio.pilgrimguide.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.models.HajjLocation;

import java.util.Collections;
import java.util.List;

public class HajjLocationRecycleViewAdapter extends RecyclerView.Adapter<HajjLocationRecycleViewAdapter.TheViewHolder>{
    public static final int SELECT_MENU_DELETE = 1;
    public static final int SELECT_MENU_DONT_DELETE = 2;
    List<HajjLocation> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;

    class TheViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvDateTime;
        ImageView imageViewFav;
        public TheViewHolder(final View itemView) {
            super(itemView);
            // The font is loaded from assets once for each created holder, not on every bind, so
            // recycled rows keep it.
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvTentTitle);
            imageViewFav = (ImageView) itemView.findViewById(R.id.favoriteIcon);
            tvTitle.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it stays correct after
                    // removals shift later rows up.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition());
                }
            });
        }
    }

    public HajjLocationRecycleViewAdapter(Context c, List<HajjLocation> lstModel) {
        this.inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
    }

    @Override
    public TheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_one_line_dikniredesona, parent, false);
        TheViewHolder holder = new TheViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(TheViewHolder holder, int position) {
        HajjLocation model = lstModel.get(position);
        holder.tvTitle.setText(model.getLocArea());
        // Both branches are needed because a recycled holder may still show the icon from an
        // earlier favorite. GONE also frees the space the icon took.
        if (model.isFav())
            holder.imageViewFav.setVisibility(View.VISIBLE);
        else
            holder.imageViewFav.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return lstModel.size();
    }

    /**
     * For example, removing pos 2 from five items leaves four, and the old rows 3 and 4 become
     * rows 2 and 3.
     */
    public void removeItem(int pos) {
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View view, List<HajjLocation> model, int position);
    }

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener) {
        this.listener = listener;
    }
}
