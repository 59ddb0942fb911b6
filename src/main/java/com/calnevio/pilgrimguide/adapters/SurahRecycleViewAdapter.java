/*
 * Shows a list of Surah items as one-line rows holding each surah name. updateList swaps in a new
 * list and redraws all rows, while removeItem deletes one entry from the current list and reports
 * just that row. Each row click goes to the registered listener with the current list and the
 * row's position, so the listener sees whichever list was last set.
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
import com.calnevio.pilgrimguide.models.Surah;

import java.util.Collections;
import java.util.List;

public class SurahRecycleViewAdapter extends RecyclerView.Adapter<SurahRecycleViewAdapter.TheViewHolder>{
    public static final int SELECT_MENU_DELETE = 1;
    public static final int SELECT_MENU_DONT_DELETE = 2;
    List<Surah> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;

    class TheViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        public TheViewHolder(final View itemView) {
            super(itemView);
            // The font is loaded once for each created holder, and binding only changes the text.
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvTentTitle);
            tvTitle.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // lstModel is read at click time, not captured when the holder is built, so a
                    // click after updateList passes the new list.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition());
                }
            });
        }
    }

    public SurahRecycleViewAdapter(Context c, List<Surah> lstModel) {
        this.inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
    }

    @Override
    public TheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_one_line_surah, parent, false);
        TheViewHolder holder = new TheViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(TheViewHolder holder, int position) {
        Surah model = lstModel.get(position);
        holder.tvTitle.setText(model.getSurahName());
    }

    @Override
    public int getItemCount() {
        return lstModel.size();
    }

    /**
     * notifyDataSetChanged is used because the new list may differ in size and order. The list is
     * kept by reference, so a later removeItem changes the caller's list.
     */
    public void updateList(List<Surah> list){
        lstModel = list;
        notifyDataSetChanged();
    }

    public void removeItem(int pos) {
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View view, List<Surah> model, int position);
    }

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener) {
        this.listener = listener;
    }
}
