/*
 * Shows one row per string in the list and, for each row, checks for a matching mp3 under external
 * storage to choose between a delete icon and a download icon. The constructor splits the surah's
 * ayat numbers on "#" once. onBindViewHolder then indexes that array one ahead of the row position
 * to build the file name. Clicks on the download icon, the delete icon or the whole row all go to
 * the single item listener with the position shifted up by one, which is the same offset the ayat
 * array uses. The listener must be set before any click, because the handlers call it directly.
 */
package com.calnevio.pilgrimguide.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Surah;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class AyahsRecycleViewAdapter extends RecyclerView.Adapter<AyahsRecycleViewAdapter.TheViewHolder> {

    /**
     * Replaced in the constructor by the caller's own list reference, so removeItem also shrinks
     * the caller's list.
     */
    List<String> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;
    OnRecycleViewLongItemClickListener longlistener;

    public static final int SELECT_MENU_DELETE = 1;
    public static final int SELECT_MENU_DONT_DELETE = 2;
    Surah tmpSurah;

    /**
     * Root of external storage, read once; every row's mp3 path is built under it.
     */
    File extStore;
    /**
     * Pieces of the surah's ayat numbers split on "#". It must hold at least one more entry than
     * lstModel, or binding the last row throws ArrayIndexOutOfBoundsException.
     */
    String[] ayatNumbers;
    /**
     * Folder name placed between the storage root and the surah number in each path.
     */
    String type;

    /**
     * Contains item's clickListener.
     */
    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View v, List<String> lst, int position);
    }

    /**
     * Contains item's long clickListener.
     */
    public interface OnRecycleViewLongItemClickListener {
        void onRecycleViewLongItemClick(View v, List<String> lst, int position);
    }

    /**
     * Constructor
     *
     * @param c     context
     * @param lstModel list
     */
    public AyahsRecycleViewAdapter(Context c, List<String> lstModel, Surah tmpSurah, String type) {

        inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
        this.tmpSurah = tmpSurah;
        this.type = type;

        this.extStore = Environment.getExternalStorageDirectory();
        // Split here once, so binding a row does not split the string again.
        this.ayatNumbers = tmpSurah.getAyatNumbers().split("#");
    }

    /**
     * Create first time ViewHolder
     *
     * @param parent container
     * @param viewType ViewType
     * @return ViewHolder
     */
    @Override
    public TheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_ayth_one_line, parent, false);
        TheViewHolder holder = new TheViewHolder(v);
        return holder;
    }

    /**
     * Issue the content of the view to a ViewHolder
     *
     * @param holder ViewHolder
     * @param position Position
     */
    @Override
    public void onBindViewHolder(TheViewHolder holder, int position) {

        // The list leaves out the first ayat number, so the row at position 0 is the second
        // entry.
        int positionName = position + 1;

        // Path layout is <external storage>/<type>/<surahNumber>/, e.g. surah 2 with ayat numbers
        // "0#1#2", position 1 gives ".../<type>/2/2-2.mp3".
        String directoryPath = this.extStore.toString() + "/" + this.type + "/" + tmpSurah.getSurahNumber() + "/";
        // Uses positionName, not position. For example, with ayat numbers "0#1#2", row 0 reads
        // entry "1".
        String fileName = tmpSurah.getSurahNumber() + "-" + ayatNumbers[positionName] + ".mp3";

        File myFile = new File(directoryPath, fileName);

        // The title comes from the unshifted position, while the file name uses position + 1.
        String title = lstModel.get(position);
        holder.tvTitle.setText(title);

        // Exactly one icon is visible per row: delete when the file check passes, download
        // otherwise. Because holders are recycled, both branches must set both icons.
        if(Utility.IscontainsFiles(myFile)){
            holder.imageViewDelete.setVisibility(View.VISIBLE);
            holder.imageViewDownload.setVisibility(View.INVISIBLE);
        }else{
            holder.imageViewDelete.setVisibility(View.INVISIBLE);
            holder.imageViewDownload.setVisibility(View.VISIBLE);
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
        // pos must be a valid index. Only that row is announced as removed, not the whole list.
        lstModel.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * ViewHolder initialization
     */
    class TheViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView imageViewPlay, imageViewNextPlay, imageViewDownload, imageViewDelete;
        RelativeLayout rlAythOneLine;

        public TheViewHolder(View itemView) {
            super(itemView);

            // The font is loaded from assets each time a holder is created.
            Typeface font = Typeface.createFromAsset(c.getAssets(), "Roboto-Regular.ttf");

            tvTitle = (TextView) itemView.findViewById(R.id.tvTentTitle);
            imageViewDownload = (ImageView) itemView.findViewById(R.id.imageViewDownload);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.imageViewDelete);
            rlAythOneLine = (RelativeLayout) itemView.findViewById(R.id.rlAythOneLine);
            tvTitle.setTypeface(font);

            imageViewDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds 1 to the adapter position, matching the shift used for ayatNumbers in
                    // onBindViewHolder.
                    listener.onRecycleViewItemClick(imageViewDownload, lstModel, getAdapterPosition() + 1);
                }
            });

            imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecycleViewItemClick(imageViewDelete, lstModel, getAdapterPosition() + 1);
                }
            });

            rlAythOneLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecycleViewItemClick(rlAythOneLine, lstModel, getAdapterPosition() + 1);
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

    /**
     * Save item's long listener
     *
     * @param listener
     */
    public void setOnRecycleViewLongItemClickListener(OnRecycleViewLongItemClickListener listener) {
        this.longlistener = listener;
    }
}
