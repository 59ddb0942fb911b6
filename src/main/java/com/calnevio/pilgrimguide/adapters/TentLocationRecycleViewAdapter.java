/*
 * Shows a list of Tent items as one-line rows with each tent's text. The text is blue when the
 * tent's old-data field equals "new" and black otherwise. updateList replaces the list and redraws
 * everything, and removeItem deletes one entry from the current list and reports that row. Row
 * clicks go to the registered listener with the current list and the row's position.
 */
package com.calnevio.pilgrimguide.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.models.Tent;

import java.util.Collections;
import java.util.List;

public class TentLocationRecycleViewAdapter extends RecyclerView.Adapter<TentLocationRecycleViewAdapter.TheViewHolder>{
    public static final int SELECT_MENU_DELETE = 1;
    public static final int SELECT_MENU_DONT_DELETE = 2;
    List<Tent> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;

    class TheViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        public TheViewHolder(final View itemView) {
            super(itemView);
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvTentTitle);
            tvTitle.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition());
                }
            });
        }
    }

    public TentLocationRecycleViewAdapter(Context c, List<Tent> lstModel) {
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
        Tent model = lstModel.get(position);
        holder.tvTitle.setText(model.getTent());

        // The comparison is exact and case-sensitive, so "New" or "new " gives black text.
        if (model.getOld_data().equals("new")) {

            holder.tvTitle.setTextColor(Color.BLUE);

        } else {

            // The black branch is required because a recycled row may still carry blue from an
            // earlier new tent.
            holder.tvTitle.setTextColor(Color.BLACK);
        }
    }

    /**
     * The given list is kept by reference, so later removeItem calls change the caller's list as
     * well.
     */
    public void updateList(List<Tent> list){
        lstModel = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return lstModel.size();
    }

    /**
     * For example, with four tents, removing pos 1 leaves three, and the former rows 2 and 3
     * become 1 and 2.
     */
    public void removeItem(int pos) {
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View view, List<Tent> model, int position);
    }

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener) {
        this.listener = listener;
    }
}
