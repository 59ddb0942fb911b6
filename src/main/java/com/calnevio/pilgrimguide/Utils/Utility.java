/*
 * Gathers the app's shared helpers: a store over the private "PilGrimPref" preferences for the
 * profile, theme, two saved locations and sync timestamps, plus static tools for time text,
 * Bengali text conversion, system state, files and folders. Timestamps travel as "yyyy-MM-dd
 * HH:mm:ss" strings: getCurrentTime makes one, putLastSyncTime stores it under a caller's key, and
 * getLastSyncTime later feeds it back into the window checks such as isLastSyncLessThanOneMinute.
 * Instance methods read and write the preferences opened by the constructor, so a Utility must be
 * built with a Context first. Static methods take any Context they need per call and share no
 * state.
 */
package com.calnevio.pilgrimguide.Utils;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.calnevio.pilgrimguide.models.Profile;
import com.calnevio.pilgrimguide.models.TempLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utility {

    /**
     * Opened once in the constructor; every instance getter and setter below reads or writes this
     * one preferences file.
     */
    private SharedPreferences pref;
    private Context c;

    public Utility(Context c) {
        this.c = c;
        // MODE_PRIVATE keeps the file readable only by this app's uid; all keys used in this class
        // live in this single file.
        pref = c.getSharedPreferences("PilGrimPref", Context.MODE_PRIVATE);
    }

    public void deleteFileDirectory(Context c, String nameOffile) {
        // Resolves the name inside the app's internal files directory, the same place
        // writeToFileDirectory writes to.
        File traceFile = new File(c.getFilesDir(), nameOffile);

        if (traceFile.exists()) {
            traceFile.delete();
        }

    }

    public static void writeToFileDirectory(Context c, String content, String nameOffile) {
        try {
            File traceFile = new File(c.getFilesDir(), nameOffile);
            if (!traceFile.exists())
                traceFile.createNewFile();

            // The false flag truncates, so each call replaces the whole file content rather than
            // appending.
            BufferedWriter writer = new BufferedWriter(new FileWriter(traceFile, false));
            writer.write(content);

            writer.close();

            // Asks the media scanner to index the written path; no callback is given, so the
            // result is not observed.
            MediaScannerConnection.scanFile(c, new String[]{traceFile.toString()}, null, null);

        } catch (IOException e) {
            // An IOException is only logged, so callers get no signal that the write failed.
            Log.e("file", "Unable to write to the " + nameOffile + " file.");
        }
    }


    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine strips line terminators and nothing re-adds them, so "a\nb" comes back as "ab".
        // Bytes are decoded with the platform default charset.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        // Any FileNotFoundException or read error propagates to the caller through the throws
        // clause.
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        //Make sure you close all streams.
        fin.close();
        return ret;
    }

    public String getStringFromPref(String key) {
        // A missing key yields the empty string, never null.
        return pref.getString(key, "");
    }

    public void saveLocationPrayer(String key, TempLocation tmpLoc) {
        SharedPreferences.Editor edit = pref.edit();
        // Doubles are stored as strings and parsed back in getLocationPrayerFromPref; these three
        // keys are separate from the plain location keys, so the two locations never overwrite
        // each other.
        edit.putString("tmpLatPrayer", String.valueOf(tmpLoc.getLati()));
        edit.putString("tmpLongPrayer", String.valueOf(tmpLoc.getLng()));
        edit.putLong("tmpTimePrayer", tmpLoc.getTime());
        edit.commit();
    }
    public void saveTheme(String key,String theme){
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("theme", theme);
        edit.commit();
    }
    public String getThemeFromPref(){
       // Returns "no" when no theme was ever saved, so callers can tell that case from any stored
       // value.
       String theme=pref.getString("theme","no");
        return theme;
    }

    public void saveLocation(String key, TempLocation tmpLoc) {
        SharedPreferences.Editor edit = pref.edit();
        // Same layout as the prayer location but under "tmpLat", "tmpLong" and "tmpTime", which
        // getSavedlocation(0) reads to decide whether the location is still fresh.
        edit.putString("tmpLat", String.valueOf(tmpLoc.getLati()));
        edit.putString("tmpLong", String.valueOf(tmpLoc.getLng()));
        edit.putLong("tmpTime", tmpLoc.getTime());
        edit.commit();
    }

    public TempLocation getLocationFromPref() {
        // Missing keys default to "0" and time 0, so an empty store yields a location at 0.0, 0.0
        // with time 0 instead of null.
        double lati = Double.parseDouble(pref.getString("tmpLat", "0"));
        double lng = Double.parseDouble(pref.getString("tmpLong", "0"));
        return new TempLocation(lati, lng, pref.getLong("tmpTime", 0));
    }

    public TempLocation getLocationPrayerFromPref() {
        // Never returns null; an unset store gives 0.0, 0.0 and time 0, and a stored string that
        // is not a number makes parseDouble throw.
        double lati = Double.parseDouble(pref.getString("tmpLatPrayer", "0"));
        double lng = Double.parseDouble(pref.getString("tmpLongPrayer", "0"));
        return new TempLocation(lati, lng, pref.getLong("tmpTimePrayer", 0));
    }

    public int getIntFromPref(String key) {
        // Defaults to 0 when the key is absent.
        return pref.getInt(key, 0);
    }

    public void saveProfile(Profile profile) {
        SharedPreferences.Editor edit = pref.edit();
        // These nine keys are exactly the ones clearProfile removes and getProfile reads back.
        edit.putString("regId", profile.getRegKey());
        edit.putString("name", profile.getName());
        edit.putString("profile_id", profile.getId());
        edit.putString("passport_number", profile.getPassportNumber());
        edit.putString("expiry_date", profile.getExpiryDate());
        edit.putString("dob", profile.getDateOfBirth());
        edit.putString("proPhoto", profile.getPhotoUrl());
        edit.putString("proDetails", profile.getDetails());
        edit.putString("location", profile.getLocation());
        edit.commit();
    }

    public Profile getProfile() {
        // Each field falls back to "" when absent, so after clearProfile this still returns a
        // Profile with every string empty.
        return new Profile(pref.getString("regId", ""),
                pref.getString("name", ""),
                pref.getString("profile_id", ""),
                pref.getString("passport_number", ""),
                pref.getString("expiry_date", ""),
                pref.getString("dob", ""),
                pref.getString("proDetails", ""),
                pref.getString("proPhoto", ""),
                pref.getString("location", "")
        );
    }


    public void putStringInPref(String key, String value) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // commit writes synchronously before returning, so a read right after sees the new value;
        // its boolean result is ignored here.
        edit.commit();
    }

    public void putIntInPref(String key, int value) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    /**
     * Returns "" when no sync has been stored for the key; isLastSync relies on that.
     */
    public String getLastSyncTime(String key) {
        return pref.getString(key, "");
    }

    /**
     * Both strings must match "yyyy-MM-dd HH:mm:ss", as getCurrentTime produces. If either fails
     * to parse, the stack trace is printed and the later getTime call on the null Date throws
     * NullPointerException.
     */
    public boolean isLastSyncLessThanOneMinute(String currentTime, String syncLastTime) {
        String strStartDate = syncLastTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strEndDate = currentTime;
        Date d1 = null, d2 = null;
        try {
            d1 = sdf.parse(strStartDate);
            d2 = sdf.parse(strEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        long diff = d2.getTime() - d1.getTime();
        // Converting milliseconds to milliseconds leaves diff unchanged; integer division by 60000
        // counts whole minutes, so 59 s gives 0 and returns true while 60 s gives 1 and returns
        // false. A negative diff also returns true.
        long diffMinutes = timeUnit.convert(diff, TimeUnit.MILLISECONDS) / TimeUnit.MINUTES.toMillis(1);
        Log.e("Time diff", "" + diffMinutes);

        return diffMinutes < 1;
    }

    public boolean isLastSyncLessThanThirtyMinute(String currentTime, String syncLastTime) {
        String strStartDate = syncLastTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strEndDate = currentTime;
        Date d1 = null, d2 = null;
        try {
            d1 = sdf.parse(strStartDate);
            d2 = sdf.parse(strEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        long diff = d2.getTime() - d1.getTime();
        // Whole thirty-minute blocks are counted: 29 min 59 s gives 0, so true; exactly 30 min
        // gives 1, so false.
        long diffMinutes = timeUnit.convert(diff, TimeUnit.MILLISECONDS) / TimeUnit.MINUTES.toMillis(30);
        Log.e("Time diff", "" + diffMinutes);

        return diffMinutes < 1;
    }
    public boolean isLastSyncLessThanTwoHours(String currentTime, String syncLastTime) {
        String strStartDate = syncLastTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strEndDate = currentTime;
        Date d1 = null, d2 = null;
        try {
            d1 = sdf.parse(strStartDate);
            d2 = sdf.parse(strEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        long diff = d2.getTime() - d1.getTime();
        // Whole two-hour blocks are counted; unlike the other checks the test is at least one
        // block, so exactly 2 h gives 1 and returns true, while 1 h 59 min gives 0 and returns
        // false.
        long diffMinutes = timeUnit.convert(diff, TimeUnit.MILLISECONDS) / TimeUnit.HOURS.toMillis(2);
        Log.e("Time diff", "" + diffMinutes);

        return diffMinutes >= 1;
    }

    /**
     * Stores the raw string; pair it with getCurrentTime so the window checks can parse it later.
     */
    public void putLastSyncTime(String key, String value) {
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public String getCurrentTime() {
        // Formatted in the default time zone with seconds precision, the exact pattern every
        // window check and getTime parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(Calendar.getInstance().getTime());
        return date;
    }

    public String getTime(String feedbackTime) {
        String s = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Now is formatted and reparsed through the same pattern so both dates drop milliseconds
        // before printDifference compares them.
        String date = sdf.format(Calendar.getInstance().getTime());
        Date d = null, d1 = null;
        try {
            d = sdf.parse(feedbackTime);
            d1 = sdf.parse(date);
            s = printDifference(d, d1);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Returns "" when feedbackTime does not match the pattern.
        return s;
    }

    public boolean isLessThanFiveMinutes(String currentTime, String syncLastTime) {
        String strStartDate = syncLastTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strEndDate = currentTime;
        Date d1 = null, d2 = null;
        try {
            d1 = sdf.parse(strStartDate);
            d2 = sdf.parse(strEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        long diff = d2.getTime() - d1.getTime();
        // Counts whole five-minute blocks, so 4 min 59 s returns true and 5 min returns false.
        long diffMinutes = timeUnit.convert(diff, TimeUnit.MILLISECONDS) / TimeUnit.MINUTES.toMillis(5);
        Log.e("Time diff", "" + diffMinutes);

        return diffMinutes < 1;
    }

    public boolean isLessThanOneHours(String currentTime, String syncLastTime) {
        String strStartDate = syncLastTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strEndDate = currentTime;
        Date d1 = null, d2 = null;
        try {
            d1 = sdf.parse(strStartDate);
            d2 = sdf.parse(strEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        long diff = d2.getTime() - d1.getTime();
        // Counts whole hours, so 59 min 59 s returns true and 60 min returns false.
        long diffMinutes = timeUnit.convert(diff, TimeUnit.MILLISECONDS) / TimeUnit.HOURS.toMillis(1);
        Log.e("Time diff", "" + diffMinutes);

        return diffMinutes < 1;
    }

    public boolean isLessThanTwentyFourHours(String currentTime, String syncLastTime) {
        String strStartDate = syncLastTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strEndDate = currentTime;
        Date d1 = null, d2 = null;
        try {
            d1 = sdf.parse(strStartDate);
            d2 = sdf.parse(strEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long ONE_SECOND = 1000;
        long ONE_MINUTE = ONE_SECOND * 60;
        long ONE_HOUR = ONE_MINUTE * 60;
        long ONE_DAY = ONE_HOUR * 24;
        long different = d2.getTime() - d1.getTime();
        // Whole hours are compared with 24, so up to 23 h 59 min 59 s returns true.
        long elapsedTwentyFourHours = different / ONE_HOUR;
        return elapsedTwentyFourHours < 24;
    }

    /**
     * Only the largest nonzero unit is reported. Example: a diff of 90,061,000 ms is 1 day, 1
     * hour, 1 minute, 1 second, and the result is "1 days ago". A zero or negative diff leaves
     * every unit at zero or below, so the result is " just now " with no "ago".
     */
    public String printDifference(Date startDate, Date endDate) {
        //milliseconds
        long diff = endDate.getTime() - startDate.getTime();
        String diffStr = "";
        long different = diff;
        long ONE_SECOND = 1000;
        long ONE_MINUTE = ONE_SECOND * 60;
        long ONE_HOUR = ONE_MINUTE * 60;
        long ONE_DAY = ONE_HOUR * 24;
        long elapsedDays = different / ONE_DAY;
        different = different % ONE_DAY;
        if (elapsedDays > 0) {
            diffStr = elapsedDays + " days ";
        }
        long elapsedHours = different / ONE_HOUR;
        different = different % ONE_HOUR;
        if (elapsedHours > 0) {
            diffStr += elapsedHours + " hours ";
        }
        long elapsedMinutes = different / ONE_MINUTE;
        // Seconds come from the remainder after whole minutes, so 125,000 ms gives 2 minutes and 5
        // seconds, and the chain below reports "2 minutes ".
        long elapsedSeconds = different % ONE_MINUTE / ONE_SECOND;
        if (elapsedDays > 0) {
            diffStr = elapsedDays + " days ";
        } else if (elapsedHours > 0) {
            diffStr = elapsedHours + " hours ";
        } else if (elapsedMinutes > 0) {
            diffStr = elapsedMinutes + " minutes ";
        } else if (elapsedSeconds > 0) {
            diffStr = elapsedSeconds + " seconds ";
        } else {
            diffStr = " just now ";
        }

        // "ago" is appended only for a positive diff, so a start date in the future never reads as
        // past.
        if (diff > 0) {
            diffStr += "ago";
        }
        return diffStr;
    }

    public void clearData() {
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in the preferences file, including the saved locations, theme and sync
        // times, not just the profile.
        editor.clear();
        editor.commit();
    }

    public void clearProfile() {
        SharedPreferences.Editor editor = pref.edit();
        // Removes only the nine profile keys that saveProfile writes, leaving locations, theme and
        // sync times in place.
        editor.remove("regId");
        editor.remove("name");
        editor.remove("profile_id");
        editor.remove("passport_number");
        editor.remove("expiry_date");
        editor.remove("dob");
        editor.remove("proDetails");
        editor.remove("proPhoto");
        editor.remove("location");
        editor.commit();
    }


    public static boolean isTrue(String s) {
        // Only the exact string "1" counts as true; "true", " 1" or "01" return false, and null
        // throws.
        return s.contentEquals("1");
    }

    /**
     * Reads only the first address, so an empty list throws IndexOutOfBoundsException. Lines from
     * index 0 up to and including getMaxAddressLineIndex() are joined, and a max index of -1 adds
     * nothing.
     */
    public static String showAddress(List<Address> addresses) {

        ArrayList<String> addressLine = new ArrayList<>();

        for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
            if (addresses.get(0).getAddressLine(i) != null)
                addressLine.add(addresses.get(0).getAddressLine(i));
        }
        // Logs the joined line before returning it; the same join is computed twice.
        S.L(TextUtils.join(", ", addressLine));
        return TextUtils.join(", ", addressLine);
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active network that is connected; with no active network the result is false
        // rather than an exception.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isGpsEnabled(Context c) {
        LocationManager service = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return enabled;
    }

    public static String getFormattedTime(Context c, long time) {
        Date date = new Date(time);
        // Uses the user's system short date pattern, so only the date part of the time is shown.
        DateFormat df = android.text.format.DateFormat.getDateFormat(c.getApplicationContext()); // Get system date format
        return df.format(date);
    }

    public static String getCurrentDay() {
        // "EEEE" gives the full weekday name in the default locale, so the text depends on device
        // language.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        Date d = new Date();
        String dayOfTheWeek = sdf.format(d); // "Tuesday"
        return dayOfTheWeek;
    }

    public static String convertToBanglaNum(String engString) {

        // Replacements run in order and later steps see earlier output. Longer words go before
        // their prefixes ("days" before "day", "minutes" before "minute", "hours" before "hour",
        // "km" before "m") so the shorter pattern does not split them. The single-letter "m" and
        // "h" run last so they only hit letters left over, as in "2h 5m".
        engString = engString.replace("0", "০");
        engString = engString.replace("1", "১");
        engString = engString.replace("2", "২");
        engString = engString.replace("3", "৩");
        engString = engString.replace("4", "৪");
        engString = engString.replace("5", "৫");
        engString = engString.replace("6", "৬");
        engString = engString.replace("7", "৭");
        engString = engString.replace("8", "৮");
        engString = engString.replace("9", "৯");
        engString = engString.replace(":", "ঃ");
        engString = engString.replace("days", "দিন");

        engString = engString.replace("Jan", "\u099c\u09be\u09a8\u09c1\u09af\u09bc\u09be\u09b0\u09c0");
        engString = engString.replace("Feb", "\u09ab\u09c7\u09ac\u09cd\u09b0\u09c1\u09af\u09bc\u09be\u09b0\u09bf");
        engString = engString.replace("Mar", "মার্চ");
        engString = engString.replace("Apr", "এপ্রিল");
        engString = engString.replace("May", "মে");
        engString = engString.replace("Jun", "জুন");
        engString = engString.replace("Jul", "জুলাই");
        engString = engString.replace("Aug", "অগাস্ট");
        engString = engString.replace("Sep", "সেপ্টেম্বর");
        engString = engString.replace("Oct", "অক্টোবর");
        engString = engString.replace("Nov", "নভেম্বর");
        engString = engString.replace("Dec", "ডিসেম্বর");

        // Any "day" still present after the "days" step is caught here, including inside other
        // words.
        engString = engString.replace("day", "দিন");
        engString = engString.replace("ago", "আগে");
        engString = engString.replace("minutes", "মিনিট");
        engString = engString.replace("minute", "মিনিট");
        engString = engString.replace("hours", "ঘন্টা");
        engString = engString.replace("hour", "ঘন্টা");
        engString = engString.replace("AM", "এ এম");
        engString = engString.replace("PM", "পি এম");
        engString = engString.replace("km", "কিমি");
        // Replaces every remaining lowercase "m" anywhere in the text, not only a minutes suffix.
        engString = engString.replace("m", "মিনিট");
        engString = engString.replace("h", "ঘন্টা");

        return engString;
    }


    /**
     * Same digit and word table as convertToBanglaNum, but without month names and with AM and PM
     * dropped to empty strings, so "5:30 PM" keeps only the digits, separator and a trailing
     * space.
     */
    public static String convertToBanglaPrayerTime(String engString) {
        engString = engString.replace("0", "০");
        engString = engString.replace("1", "১");
        engString = engString.replace("2", "২");
        engString = engString.replace("3", "৩");
        engString = engString.replace("4", "৪");
        engString = engString.replace("5", "৫");
        engString = engString.replace("6", "৬");
        engString = engString.replace("7", "৭");
        engString = engString.replace("8", "৮");
        engString = engString.replace("9", "৯");
        engString = engString.replace(":", "ঃ");
        engString = engString.replace("days", "দিন");

        engString = engString.replace("day", "দিন");
        engString = engString.replace("ago", "আগে");
        engString = engString.replace("minutes", "মিনিট");
        engString = engString.replace("minute", "মিনিট");
        engString = engString.replace("hours", "ঘন্টা");
        engString = engString.replace("hour", "ঘন্টা");
        engString = engString.replace("AM", "");
        engString = engString.replace("PM", "");
        engString = engString.replace("km", "কিমি");
        engString = engString.replace("m", "মিনিট");
        engString = engString.replace("h", "ঘন্টা");

        return engString;
    }

    /**
     * Plain substring replacement; both "Madinah" and "Medina" map to the same output, and unknown
     * names pass through unchanged.
     */
    public static String convertToBanglaCity(String engString) {
        engString = engString.replace("Dhaka", "ঢাকা");
        engString = engString.replace("Mecca", "মক্কা");
        engString = engString.replace("Jeddah", "জেদ্দা");
        engString = engString.replace("Madinah", "মদিনা");
        engString = engString.replace("Medina", "মদিনা");

        return engString;
    }

    /**
     * Turns "HH:mm" into "h:mm a", for example "14:05" into "2:05 PM" in an English locale; the
     * AM/PM marker follows the default locale. Unparseable input returns "".
     */
    public static String get12HoursFormat(String mainTime)
    {
        String format12Hour="";
        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
        SimpleDateFormat _12HourSDF = new SimpleDateFormat("h:mm a");
        try {
            Date _24HourDt = _24HourSDF.parse(mainTime);
            System.out.println(_24HourDt);
            format12Hour=_12HourSDF.format(_24HourDt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return format12Hour;
    }

    public static String getRemainingTime(String dateStop) {
        String result;
        Calendar c = Calendar.getInstance();
        // Builds "H:M" without zero padding; parsing with "HH:mm" still accepts single digits such
        // as "9:5", so the current time is read at minute precision.
        String dateStart=c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //in milliseconds
        long diff = d2.getTime() - d1.getTime();

        // Both times fall on the same base day, so a stop earlier than now gives a negative value,
        // and adding 1440 minutes wraps it to the next day. Example: now 23:30, stop "00:15" gives
        // -1395, then 45, so the result is "45m".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        if(minutes<0)
            minutes=minutes+1440; // plus a full 24 hour to get a positive number
        int hours = (int) minutes / 60;
        int m = (int) minutes % 60;

        // The zero-minute case is checked first, so 120 minutes gives "2h " and equal times give
        // "0h "; 90 minutes gives "1h 30m".
        if(m==0)
            result=hours+"h ";
        else if(hours==0)
            result=m+"m";
        else
            result=hours+"h "+m+"m";



        return result;

    }

    public static String getDeviceId(Context c) {
        // Returns "" instead of reading the ID when READ_PHONE_STATE is not granted, so callers
        // must handle an empty ID.
        if (ActivityCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        String uid = tm.getDeviceId();

        return uid;
    }

    public static String getTimeFromMilli(long milli) {
        // "hh" is zero-padded 12-hour time in the default time zone, for example "09:05 PM".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        Date resultdate = new Date(milli);
        return sdf.format(resultdate);
    }

    public boolean isLocationAvailable(){
        // Tag 0 applies the one-hour freshness rule, so this is true only when the plain location
        // was saved within the last hour.
        return getSavedlocation(0) != null;
    }

    public boolean isLocationPrayerAvailable(){
        return getSavedlocationPrayer(0) != null;
    }

    public boolean isLastSync(String prefKeyTimeSync) {
        // True when any non-empty string is stored under the key; the value is not parsed or
        // checked.
        return !(getLastSyncTime(prefKeyTimeSync).equalsIgnoreCase(""));
    }


    public static String getEncodedFromBase64(String base64) {
        // NO_WRAP decoding; input that is not valid Base64 makes decode throw
        // IllegalArgumentException before the UTF-8 step.
        byte[] data1 = Base64.decode(base64, Base64.NO_WRAP);
        String returnString = null;
        try {
            returnString = new String(data1, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return returnString;
    }


    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        // Scales, rounds half up, and scales back: round(3.14159, 2) gives 314.159, then 314, then
        // 3.14. Negative places throw IllegalArgumentException.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public static int tempround(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        // tmp / factor is divided as a float before rounding, e.g. tempround(3.7, 1): 37 / 10 =
        // 3.7, which rounds to 4. With places 0 the result is plain rounding, e.g. 3.7 gives 4.
        return Math.round((float) tmp / factor);
    }

    /**
     * Scans the running services for an exact class name match; isMyLocationServiceRunning and
     * isMyJobIntentLocationServiceRunning below work the same way for their own class names.
     */
    public static boolean isMyServiceRunning(Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.calnevio.pilgrimguide.services.SoundPlayerService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMyLocationServiceRunning(Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.calnevio.pilgrimguide.services.LocationTimerService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMyJobIntentLocationServiceRunning(Context c) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.calnevio.pilgrimguide.services.LocationJobIntentService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String getEncodedString(String string) {
        String s = "";
        try {
            // Form URL encoding, so a space becomes "+" and "&" becomes "%26": "a b&c" gives
            // "a+b%26c".
            s = URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static void buttonEffect(View button) {
        // Replaces any existing touch listener on the view.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Tints the background with translucent black on press; up and cancel
                        // clear it so the button does not stay darkened.
                        v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        Button view = (Button) v;
                        view.getBackground().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs after the tint changes.
                return false;
            }
        });
    }

    /**
     * Tags 0 and 2 both return the stored prayer location with no age check; any other tag returns
     * null.
     */
    public TempLocation getSavedlocationPrayer(int tag) {
        TempLocation location = null;
        switch (tag) {
            case 0:
                location = getLocationPrayerFromPref();
                break;
            case 2:
                location = getLocationPrayerFromPref();
                break;
        }
        return location;
    }

    public TempLocation getSavedlocation(int tag) {

        TempLocation location = null;
        switch (tag) {
            case 0:
                // Tag 0 returns the plain location only while now is before saved time plus one
                // hour; with nothing saved the time is 0, so this gives null. Tag 2 skips the age
                // check, and other tags return null.
                long lSavedTime = getLocationFromPref().getTime();
                long hourMilli = 3600000;
                lSavedTime += hourMilli;
                if (System.currentTimeMillis() < lSavedTime) {
                    location = getLocationFromPref();
                }
                break;
            case 2:
                location = getLocationFromPref();
                break;
        }
        return location;
    }

    public static String getFormattedDate(long paramDate) {
        String formattedDate = null;

        Calendar cal = Calendar.getInstance();
        Calendar givenCal = Calendar.getInstance();

        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat monthDateFormatter = new SimpleDateFormat("dd MMM");
        SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM yyyy");
        SimpleDateFormat yearFormatter = new SimpleDateFormat("MMM, yyyy");

        // Both dates are compared as "yyyy-MM-dd" text in the default time zone, so "today" means
        // the same calendar day, not the last 24 hours.
        String today = dateFormatter.format(cal.getTime());
        givenCal.setTimeInMillis(paramDate);
        String givenDate = dateFormatter.format(givenCal.getTime());

        // cal now points 11 days back; below, months are compared together with their year.
        cal.add(Calendar.DATE, -11);

        // Same day shows only the time, for example "09:05 PM"; other dates fall through to the
        // month tests below.
        if (givenDate.equals(today)) {
            //for today
            formattedDate = timeFormatter.format(givenCal.getTime());
        } else if (monthFormatter.format(cal.getTime()).equals(monthFormatter.format(givenCal.getTime()))) {
            formattedDate = monthDateFormatter.format(givenCal.getTime());
        } else if (!monthFormatter.format(cal.getTime()).equals(monthFormatter.format(givenCal.getTime()))) {

            // Other months: a date after the instant eleven days ago still shows as "dd MMM",
            // while anything older shows as "MMM, yyyy". Example: a date 40 days back in another
            // month gives "MMM, yyyy".
            if (cal.before(givenCal)) {
                formattedDate = monthDateFormatter.format(givenCal.getTime());

            } else {
                formattedDate = yearFormatter.format(givenCal.getTime());

            }
        } else {
            //anything else
            formattedDate = dateFormatter.format(givenCal.getTime());

        }
        return formattedDate;
    }

    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // True on API level 16 and above.
        return sdkVersion >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean currentVersionSupportLockScreenControls() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // True on API level 14 and above.
        return sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Counts direct entries, files and subfolders alike; returns 0 when the path is missing, is
     * not a directory (listFiles returns null), or is empty.
     */
    public static int IsFoldercontainsFiles(File myFile) {
        int fl = 0;
        if (myFile.exists()) {
            File[] childfile = null;
            if (myFile.listFiles() != null) {
                childfile = myFile.listFiles();
                Log.i("file no is ", Integer.toString(childfile.length));
                if (childfile.length != 0) {
                    fl = childfile.length;
                }
            }
        }
        return fl;
    }

    /**
     * Returns only whether the path exists, so an empty folder or a plain file also gives true.
     */
    public static boolean IscontainsFiles(File myFile) {
        boolean fl = false;
        if (myFile.exists()) {
            fl = true;
        }
        return fl;
    }

    public static void createSurahFolders() {
        // Each folder sits at the root of external storage, not inside the app's own directories.
        File folder = new File(Environment.getExternalStorageDirectory().toString(), "/arabic/");
        if (!folder.exists()) {
            boolean created = folder.mkdirs();
        }
        File folder1 = new File(Environment.getExternalStorageDirectory().toString(), "/bangla/");
        if (!folder1.exists()) {
            boolean created = folder1.mkdirs();
        }
        File folder2 = new File(Environment.getExternalStorageDirectory().toString(), "/english/");
        if (!folder2.exists()) {
            boolean created = folder2.mkdirs();
        }
        for (int j = 0; j < 3; j++) {
            String path = "/";
            if (j == 0) {
                path = "/arabic/";
            } else if (j == 1) {
                path = "/bangla/";
            } else if (j == 2) {
                path = "/english/";
            }
            // Makes numbered subfolders 1 to 114 under each of the three language folders, 342 in
            // all; existing ones are skipped, so repeated calls are harmless.
            for (int i = 1; i <= 114; i++) {
                File myNewFolder = new File(Environment.getExternalStorageDirectory().toString() + path, i + "/");
                if (!myNewFolder.exists()) {
                    boolean created = myNewFolder.mkdirs();
                }
            }
        }
    }

    /**
     * Deletes only direct children; File.delete fails on a non-empty subfolder, so nested content
     * and the folder itself remain.
     */
    public static void deleteAllFiles(File path) {
        if (path.isDirectory()) {
            for (File child : path.listFiles())
                child.delete();
        }
    }

    public static ProgressDialog getProgressDialog(Context context, String msg) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        // Not cancelable, so the back key and outside taps cannot close it; the caller must show
        // it and dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

}
