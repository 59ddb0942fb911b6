/*
 * Binds CommonModelClass items to two-line rows with a title, an image and an update date. The
 * title passes through Utility.getEncodedFromBase64 before it is shown. Its color comes from the
 * item's old_data flag, and the optional id array can turn it red. The image falls back from the
 * icon URL to the image URL to a rounded letter tile in the theme accent color, which the
 * constructor picks once from the theme preference. Row clicks report the unshifted adapter
 * position to the listener.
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

import com.amulyakhare.textdrawable.TextDrawable;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.CircularNetworkImageView;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.CommonModelClass;

import java.util.Collections;
import java.util.List;

public class CommonClassRecycleViewAdapter extends RecyclerView.Adapter<CommonClassRecycleViewAdapter.TheViewHolder> {

    List<CommonModelClass> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;
    /**
     * Set only when the theme preference is "Green" or "Blue", ignoring case. Any other theme
     * leaves it at 0, and tiles are built with that value.
     */
    int color;
    /**
     * Item ids whose titles are shown in red. When it is null, no row is highlighted.
     */
    String array[] = null;
    Utility utility;

    /**
     * Contains item's clickListener.
     */
    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View v, List<CommonModelClass> lst, int position);
    }


    /**
     * Constructor
     *
     * @param c     context
     * @param lstModel list
     */
    public CommonClassRecycleViewAdapter(Context c, List<CommonModelClass> lstModel, String[] array) {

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
        View v = inflater.inflate(R.layout.row_two_line_text, parent, false);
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

        CommonModelClass model = lstModel.get(position);

        holder.tvTitle.setText(Utility.getEncodedFromBase64(model.getTitle()));

        // "new" must match exactly, case included. getOld_data must not return null.
        if (model.getOld_data().equals("new")) {
            holder.tvTitle.setTextColor(Color.BLUE);
        } else {
            holder.tvTitle.setTextColor(Color.BLACK);
        }


        // Runs after the blue/black choice, so a matching id overrides it with red. For example,
        // an item with id 7 and array {"3","7"} shows red even when it is "new".
        if (array != null) {
            for (String i : array) {
                if (String.valueOf(model.getId()).equals(i)) {
                    holder.tvTitle.setTextColor(Color.RED);
                }
            }
        }


        // An empty title becomes "Null", so the tile gets a first character. The tile letter is
        // the first character of the decoded title.
        String title = (!model.getTitle().equalsIgnoreCase("") && model.getTitle() != null) ? model.getTitle() : "Null";
        TextDrawable drawable = TextDrawable.builder().buildRoundRect(String.valueOf(Utility.getEncodedFromBase64(title).charAt(0)), color, 150);
        // The tile is set before the URL branches, so the view holds it even when a URL is
        // assigned afterwards.
        holder.img.setImageDrawable(drawable);

        // Icon wins over image. Both getters must return non-null strings.
        if (!model.getIcon().isEmpty()) {
            holder.img.setImageUrl(model.getIcon(), GlobalData.getInstance().getImageLoader());
        } else if (!model.getImage().isEmpty()) {
            holder.img.setImageUrl(model.getImage(), GlobalData.getInstance().getImageLoader());
        } else {
            holder.img.setImageDrawable(drawable);
        }
        // Older than one day: label before the date, otherwise after it
        if (model.getUpdateDateTime() * 1000L <= System.currentTimeMillis() - (1000L * 60 * 60 * 24)) {
            holder.tvDateTime.setText(c.getString(R.string.updated_on) + " " + Utility.convertToBanglaNum(Utility.getFormattedDate(model.getUpdateDateTime() * 1000L)));
        } else {
            holder.tvDateTime.setText(Utility.convertToBanglaNum(Utility.getFormattedDate(model.getUpdateDateTime() * 1000L)) + " " + c.getString(R.string.updated_on));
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

        TextView tvTitle, tvDateTime;
        CircularNetworkImageView img;

        public TheViewHolder(final View itemView) {
            super(itemView);

            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");
            tvTitle = (TextView) itemView.findViewById(R.id.tvRowTitle);
            tvTitle.setTypeface(font);
            tvDateTime = (TextView) itemView.findViewById(R.id.tvRowDate);
            tvDateTime.setTypeface(font);
            img = (CircularNetworkImageView) itemView.findViewById(R.id.ivCardnews);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the whole row view and the unshifted position.
                    listener.onRecycleViewItemClick(itemView, lstModel, getAdapterPosition());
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
