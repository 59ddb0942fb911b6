/*
 * Shows a string as a long-duration Android Toast in the given context.
 */
package com.calnevio.pilgrimguide.Utils;

import android.content.Context;
import android.widget.Toast;

public class Message {

	/**
	 * Display Long Toast Message
	 */
	public static void message(Context mContext, String str) {
		Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();

	}
}
