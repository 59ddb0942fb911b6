/*
 * Shows Contact entries with a Bengali-name title, an English-name second line, and either a photo
 * or a letter tile. The row whose tracking number equals the "pas" preference is titled "You".
 * Three click targets share one listener and are told apart by an action code: 1 for the edit
 * icon, 2 for the call icon, 3 for the rest of the row. Each sends the row view and the unshifted
 * position. updateList swaps the whole list and rebinds every row, while removeItem drops a single
 * row.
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.CircularNetworkImageView;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Contact;

import java.util.Collections;
import java.util.List;

public class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactRecyclerViewAdapter.TheViewHolder> {

    List<Contact> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;
    Utility utility;
    int color;
    String array[] = null;

    /**
     * Contains item's clickListener.
     */
    public interface OnRecycleViewItemClickListener {
        /**
         * action is 1 for edit, 2 for call and 3 for a tap on the row itself.
         */
        void onRecycleViewItemClick(View v, List<Contact> lst, int position, int action);
    }


    /**
     * Constructor
     *
     * @param c     context
     * @param lstModel list
     */
    public ContactRecyclerViewAdapter(Context c, List<Contact> lstModel, String[] array) {

        inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
        this.array = array;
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
        View v = inflater.inflate(R.layout.row_two_line_text_contact, parent, false);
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

        Contact model = lstModel.get(position);

        holder.tvTitle.setText(model.getNameBn());

        String title;
        // An empty Bengali name shows "Null". Otherwise the name is replaced by "You" when the
        // tracking number matches the stored "pas" preference, ignoring case.
        if (!model.getNameBn().equalsIgnoreCase("") && model.getNameBn() != null) {
            title = model.getNameBn();
            if (model.getTrackingNumber().equalsIgnoreCase(utility.getStringFromPref("pas"))) {
                title = "You";
            }
        } else {
            title = "Null";
        }

        // A null or empty English name leaves the second line blank, which also clears text left
        // from a recycled row.
        String titleEn = (model.getNameEn() != null && !model.getNameEn().equalsIgnoreCase("")) ?
                model.getNameEn() : "";

        holder.tvTitle.setText(title);
        holder.tvTitleEn.setText(titleEn);

        // The tile letter is the second character of the utility's result for a fixed input, so
        // every row's tile shows the same letter.
        TextDrawable drawable = TextDrawable.builder().buildRoundRect(String.valueOf(Utility.getEncodedFromBase64("Ban").charAt(1)), color, 150);

        holder.img.setImageDrawable(drawable);

        // A non-empty photo URL is loaded into the view; otherwise the tile stays. getPhotoUrl
        // must not return null.
        if (!model.getPhotoUrl().isEmpty()) {
            holder.img.setImageUrl(model.getPhotoUrl(), GlobalData.getInstance().getImageLoader());
        } else {
            holder.img.setImageDrawable(drawable);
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
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Keeps the given list reference and rebinds every row, since any position may have changed.
     */
    public void updateList(List<Contact> listModel) {
        this.lstModel = listModel;
        notifyDataSetChanged();

    }

    /**
     * ViewHolder initialization
     */
    class TheViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle, tvTitleEn;
        CircularNetworkImageView img;
        ImageView ivEdit, ivCall;

        public TheViewHolder(final View itemView) {
            super(itemView);

            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvRowTitle);
            tvTitleEn = (TextView) itemView.findViewById(R.id.tvRowTitleEn);
            tvTitle.setTypeface(font);
            tvTitleEn.setTypeface(font);
            ivEdit = (ImageView) itemView.findViewById(R.id.imageViewEdit);
            ivCall = (ImageView) itemView.findViewById(R.id.imageViewCall);
            img = (CircularNetworkImageView) itemView.findViewById(R.id.ivCardnews);

            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 1 is the edit icon.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition(), 1);
                }
            });

            ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 2 is the call icon, the same code ContactDetailRecyclerViewAdapter
                    // uses for its call icon.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition(), 2);
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 3 is a tap anywhere else on the row.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition(), 3);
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
