/*
 * Fills a grid where each HajjLocation becomes a button labeled with its area, with an icon above
 * the label chosen by the location type. getView inflates a fresh cell on every call instead of
 * reusing convertView, so each cell is built from scratch. Tapping the button passes the button,
 * the list and the position to the listener, which must be set before any tap.
 */
package com.calnevio.pilgrimguide.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.models.HajjLocation;

import java.util.Collections;
import java.util.List;

public class HajjLocationGridViewAdapter extends BaseAdapter {

    List<HajjLocation> lstModel = Collections.emptyList();
    LayoutInflater inflater;
    Context c;
    OnRecycleViewItemClickListener listener;

    /**
     * Contains item's clickListener.
     */
    public interface OnRecycleViewItemClickListener {
        void onRecycleViewItemClick(View v, List<HajjLocation> lst, int position);
    }

    /**
     * Constructor
     *
     * @param c     context
     * @param lstModel list
     */
    public HajjLocationGridViewAdapter(Context c, List<HajjLocation> lstModel) {
        this.inflater = LayoutInflater.from(c);
        this.c = c;
        this.lstModel = lstModel;
    }

    @Override
    public int getCount() {
        return lstModel.size();
    }

    @Override
    public Object getItem(int position) {
        return lstModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HajjLocation model = lstModel.get(position);
        View view = this.inflater.inflate(R.layout.direction_item, parent, false);
        Button btnItem = (Button) view.findViewById(R.id.btn_item);
        btnItem.setText(model.getLocArea());

        // This default is kept for a null type, an unknown type, "localArafat" and "localOthers".
        Drawable icon = c.getResources().getDrawable(R.drawable.pothnirdeshok);
        if(model.getLocType()!= null) {
            // A switch on a String uses equals, so the case labels must match exactly, case
            // included.
            switch (model.getLocType()) {

                case "localTabu":
                    icon = c.getResources().getDrawable(R.drawable.ic_tabu);
                    break;

                case "localArafat":
                    icon = c.getResources().getDrawable(R.drawable.pothnirdeshok);
                    break;
                case "localOthers":
                    icon = c.getResources().getDrawable(R.drawable.pothnirdeshok);
                    break;
                case "localJonopriyo":
                    icon = c.getResources().getDrawable(R.drawable.ic_favourite_place);
                    break;
                case "localHotel":
                    icon = c.getResources().getDrawable(R.drawable.ic_hotel);
                    break;

                case "localOffice":
                    icon = c.getResources().getDrawable(R.drawable.ic_office);
                    break;
                case "localHospital":
                    icon = c.getResources().getDrawable(R.drawable.ic_hospital);
                    break;

                default:
                    break;


            }
        }
        // Argument order is left, top, right, bottom, so the icon sits above the button text,
        // sized at its intrinsic bounds.
        btnItem.setCompoundDrawablesWithIntrinsicBounds( null, icon, null, null);
        // The lambda captures position as it was when this cell was built and reports it
        // unchanged.
        btnItem.setOnClickListener(v -> listener.onRecycleViewItemClick(btnItem, lstModel, position));
        return view;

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
