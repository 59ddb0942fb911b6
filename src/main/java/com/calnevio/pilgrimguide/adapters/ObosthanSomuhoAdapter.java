/*
 * Shows a list of TempLocation records in three-line rows: latitude, longitude, and the record's
 * time formatted as a date. The row layout is the same one the prayer-time list inflates, and this
 * class reuses that layout's view ids for different data. The constructor keeps the caller's list
 * itself, so removeItem removes from it and reports the single removed row. Clicks go to the
 * registered listener with the list and the row's current position.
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
import com.calnevio.pilgrimguide.models.TempLocation;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ObosthanSomuhoAdapter extends RecyclerView.Adapter<ObosthanSomuhoAdapter.TheViewHolder> {
    List<TempLocation> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;

    class TheViewHolder extends RecyclerView.ViewHolder {
        TextView tvLatitude;
        TextView tvLongitude;
        TextView tvDateTime;
        public TheViewHolder(final View itemView) {
            super(itemView);
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            // Latitude goes into the view with id tvPrayerTitle and longitude into tvPrayerTime.
            // The ids belong to the shared layout, not to this data.
            tvLatitude = (TextView) itemView.findViewById(R.id.tvPrayerTitle);
            tvLatitude.setTypeface(font);
            tvLongitude = (TextView) itemView.findViewById(R.id.tvPrayerTime);
            tvLongitude.setTypeface(font);
            tvDateTime = (TextView) itemView.findViewById(R.id.tvTimeLeft);
            tvDateTime.setTypeface(font);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition());
                }
            });
        }
    }

    public ObosthanSomuhoAdapter(Context c, List<TempLocation> lstModel) {
        this.inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
    }

    @Override
    public TheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_three_line_text, parent, false);
        TheViewHolder holder = new TheViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(TheViewHolder holder, int position) {
        TempLocation model = lstModel.get(position);
        // String.valueOf prints the number as stored, with no rounding or fixed number of
        // decimals.
        holder.tvLatitude.setText(String.valueOf(model.getLati()));
        holder.tvLongitude.setText(String.valueOf(model.getLng()));

        // getTime is treated as milliseconds since the epoch, which is what the Date constructor
        // expects.
        Date date=new Date(model.getTime());
        // HH is the 24-hour clock, so 13:05 and 01:05 stay apart. The default locale and time
        // zone apply.
        SimpleDateFormat dateFormatter=new SimpleDateFormat("MM-dd-yyyy HH:mm");
        holder.tvDateTime.setText(dateFormatter.format(date));
    }

    @Override
    public int getItemCount() {
        return lstModel.size();
    }

    public void removeItem(int pos) {
        // For example, with three records, removing pos 0 leaves two, and the records at 1 and 2
        // move to 0 and 1.
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View view, List<TempLocation> model, int position);
    }

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener) {
        this.listener = listener;
    }
}
