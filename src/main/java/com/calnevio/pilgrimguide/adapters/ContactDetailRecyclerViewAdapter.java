/*
 * Lists ContactList entries as three-line rows, with the number as the title and an "Added By"
 * line as the subtitle. Only the call icon has a click handler. It sends action code 2, the row
 * view and the unshifted adapter position to the listener, so the listener must be set before a
 * call icon is tapped.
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
import com.calnevio.pilgrimguide.Utils.CircularNetworkImageView;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.ContactList;

import java.util.Collections;
import java.util.List;

public class ContactDetailRecyclerViewAdapter extends RecyclerView.Adapter<ContactDetailRecyclerViewAdapter.TheViewHolder> {

    List<ContactList> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;
    Utility utility;
    int color;

    /**
     * Contains item's clickListener.
     */
    public interface OnRecycleViewItemClickListener {
        /**
         * action identifies which control was tapped. This adapter only ever sends 2, from the
         * call icon.
         */
        void onRecycleViewItemClick(View v, List<ContactList> lst, int position, int action);
    }


    /**
     * Constructor
     *
     * @param c     context
     * @param lstModel list
     */
    public ContactDetailRecyclerViewAdapter(Context c, List<ContactList> lstModel) {

        inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
        utility = new Utility(c);

        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            color = c.getResources().getColor(R.color.colorAccent);

        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            color = c.getResources().getColor(R.color.colorAccentBlue);
        }

    }

    /**
     * Create first time ViewHolder
     *
     * @param parent   container
     * @param viewType ViewType
     * @return ViewHolder
     */
    @Override
    public TheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_three_line_contact_detail, parent, false);
        TheViewHolder holder = new TheViewHolder(v);
        return holder;
    }

    /**
     * Issue the content of the view to a ViewHolder
     *
     * @param holder   ViewHolder
     * @param position Position
     */
    @Override
    public void onBindViewHolder(TheViewHolder holder, int position) {

        ContactList model = lstModel.get(position);

        // The title shows the contact number, not a name.
        holder.tvTitle.setText(model.getNumber());

        String addedBy = model.getAddedBy();

        // Both markers match without case, so "you" or "__you__" also show "Added By YOU". Any
        // other value is appended as it is. getAddedBy must not return null.
        if (addedBy.equalsIgnoreCase("__YOU__") || addedBy.equalsIgnoreCase("YOU")) {
            holder.tvSubtitle.setText("Added By YOU");
        } else {
            holder.tvSubtitle.setText("Added By " + model.getAddedBy());
        }

    }

    /**
     * Get count of List
     *
     * @return int size of list
     */
    @Override
    public int getItemCount() {
        return lstModel.size();
    }

    /**
     * Remove item of a particular position
     *
     * @param pos postion of item to be removed
     */
    public void removeItem(int pos) {
        // pos must be a valid index; only that row's removal is announced.
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * ViewHolder initialization
     */
    class TheViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvSubtitle;
        CircularNetworkImageView img;
        ImageView ivEdit, ivCall;

        public TheViewHolder(final View itemView) {
            super(itemView);

            // The font is applied to the title only; the subtitle keeps its layout font.
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvPrayerTitle);
            tvTitle.setTypeface(font);
            tvSubtitle = (TextView) itemView.findViewById(R.id.tvPrayerTime);
            ivCall = (ImageView) itemView.findViewById(R.id.imageViewCall);

            ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the row view rather than the icon, with action 2 for call.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition(), 2);
                }
            });
        }
    }

    /**
     * Save item's listener
     *
     * @param listener
     */
    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener) {
        this.listener = listener;
    }
}
