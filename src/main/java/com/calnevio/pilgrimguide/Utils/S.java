package com.calnevio.pilgrimguide.Utils;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Collection of Feedback helper methods
 *
 */
public class S {

    /**
     * Log Info to Android System
     *
     * @param tag
     * @param text
     */
    @SuppressWarnings("unused")
    public static void L(String tag, String text) {
        Log.i(tag, text);
    }

    /**
     * Log Info to Android System with app's Tag
     *
     * @param text
     */
    @SuppressWarnings("unused")
    public static void L(String text) {
        // Uses the fixed tag "HB" for every message.
        Log.i("HB", text);
    }

    /**
     * Show Toast on Screen
     *
     * @param c
     * @param text
     */
    @SuppressWarnings("unused")
    public static void T(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Show Snackbar on Screen
     *
     * @param view
     * @param text
     * @param actionText
     */
    @SuppressWarnings("unused")
    public static void S(View view, String text, String actionText) {
        try {
            // The action listener does nothing, so tapping the action only dismisses the bar.
            // Errors, such as a view with no suitable parent, are printed and swallowed rather
            // than thrown.
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
