/*
 * Shows a list of PrayerTime items in three-line rows. Each row gets three texts. The first is the
 * prayer name. The second is a text built by Utility.getRemainingTime and convertToBanglaNum,
 * followed by the pending string. The third is a word chosen from the prayer name, followed by the
 * time passed through get12HoursFormat and convertToBanglaPrayerTime. Rows have no click handling
 * and there is no removeItem, so this adapter only displays data.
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
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.PrayerTime;

import java.util.Collections;
import java.util.List;

public class PrayerTimeRecycleViewAdapter extends RecyclerView.Adapter<PrayerTimeRecycleViewAdapter.TheViewHolder> {
    List<PrayerTime> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;

    class TheViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTimeLeft;
        TextView tvDateTime;
        public TheViewHolder(final View itemView) {
            super(itemView);
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvPrayerTitle);
            tvTitle.setTypeface(font);
            tvTimeLeft = (TextView) itemView.findViewById(R.id.tvTimeLeft);
            tvTimeLeft.setTypeface(font);

            // tvDateTime is bound to the view with id tvPrayerTime and gets the getRemainingTime
            // text, while tvTimeLeft gets the clock time. The ids therefore do not match their
            // content.
            tvDateTime = (TextView) itemView.findViewById(R.id.tvPrayerTime);
            tvDateTime.setTypeface(font);
        }
    }

    public PrayerTimeRecycleViewAdapter(Context c, List<PrayerTime> lstModel) {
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
        PrayerTime model = lstModel.get(position);
        holder.tvTitle.setText(model.getPrayerName());
        holder.tvDateTime.setText(Utility.convertToBanglaNum(Utility.getRemainingTime(model.getPrayerTime()))
                + " " + c.getString(R.string.pending));
        // Stays empty when the name matches none of the five strings, so the row then shows just a
        // leading space and the time.
        String prayerNameInBangla="";
        // contentEquals compares characters exactly, so a match needs the stored name to be
        // identical to the string resource, including case.
        if(model.getPrayerName().contentEquals(c.getString(R.string.fajr))) {
            prayerNameInBangla = c.getString(R.string.vor);
        }
        else if(model.getPrayerName().contentEquals(c.getString(R.string.zuhr))) {
            prayerNameInBangla = c.getString(R.string.dupur);
        }
        else if(model.getPrayerName().contentEquals(c.getString(R.string.asr))) {
            prayerNameInBangla = c.getString(R.string.bikal);
        }
        else if(model.getPrayerName().contentEquals(c.getString(R.string.maghrib))) {
            prayerNameInBangla = c.getString(R.string.sondha);
        }
        else if(model.getPrayerName().contentEquals(c.getString(R.string.isha))) {
            // This branch uses a literal instead of a string resource, so it does not change with
            // the app's locale.
            prayerNameInBangla = "রাত";
        }

        holder.tvTimeLeft.setText(prayerNameInBangla+" "+ Utility.convertToBanglaPrayerTime(Utility.get12HoursFormat(model.getPrayerTime())));
    }

    @Override
    public int getItemCount() {
        return lstModel.size();
    }
}
