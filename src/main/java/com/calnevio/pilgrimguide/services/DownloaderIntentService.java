/*
 * Queues audio downloads with the system DownloadManager, for either one ayah or every
 * not-yet-present ayah of a surah. onHandleIntent unpacks a Surah, a list of ayah titles, an array
 * of ayat numbers, a language segment, a save path and a download type, then routes to
 * downloadOneLine or downloadFullSurah. Both build each URL as resource URL + language + "/" +
 * surah number + "/" + surah number + "-" + ayat number + ".mp3", and save under that same last
 * segment in the given public directory. The actual transfer runs inside DownloadManager after
 * enqueue; this service only queues requests.
 */
package com.calnevio.pilgrimguide.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Surah;

import java.io.File;
import java.util.ArrayList;

public class DownloaderIntentService extends IntentService {
    public DownloaderIntentService() {
        super("DownloaderIntentService");
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time. The first branch is
     * taken whenever ayatPosition is present, and there only "downloadOneAyat" has an effect. A
     * full-surah request must therefore leave ayatPosition out to reach the second branch.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras()!=null) {

                if (intent.hasExtra("tmpSurah") && intent.hasExtra("arrAyahs") && intent.hasExtra("ayatNumbers") && intent.hasExtra("tmpLang") && (intent.hasExtra("ayatPosition")) && intent.hasExtra("downloadType")) {
                    Surah tmpSurah = (Surah) intent.getSerializableExtra("tmpSurah");
                    // Both collections arrive wrapped in bundles under the keys "ARRAYLIST" and
                    // "ARRAY". The casts are unchecked, so senders must put an ArrayList<String>
                    // and a String[] there.
                    ArrayList<String> arrAyahs = (ArrayList<String>) intent.getBundleExtra("arrAyahs").getSerializable("ARRAYLIST");
                    String[] ayatNumbers = (String[]) intent.getBundleExtra("ayatNumbers").getSerializable("ARRAY");
                    String tmpLang = intent.getStringExtra("tmpLang");
                    // The default of 1 never applies in this branch, because the condition above
                    // requires ayatPosition to be present.
                    int position = intent.getIntExtra("ayatPosition", 1);
                    String path = intent.getStringExtra("savePath");
                    String downloadType = intent.getStringExtra("downloadType");
                    if(downloadType.equals("downloadOneAyat"))
                    {
                        downloadOneLine(tmpSurah, arrAyahs, ayatNumbers, tmpLang, position, path);
                    }

                } else if (intent.hasExtra("tmpSurah") && intent.hasExtra("arrAyahs") && intent.hasExtra("ayatNumbers") && intent.hasExtra("tmpLang") && (intent.hasExtra("downloadType"))) {
                    // Reached only when ayatPosition is absent, so position here always takes the
                    // default 1.
                    Surah tmpSurah = (Surah) intent.getSerializableExtra("tmpSurah");
                    ArrayList<String> arrAyahs = (ArrayList<String>) intent.getBundleExtra("arrAyahs").getSerializable("ARRAYLIST");
                    String[] ayatNumbers = (String[]) intent.getBundleExtra("ayatNumbers").getSerializable("ARRAY");
                    String tmpLang = intent.getStringExtra("tmpLang");
                    int position = intent.getIntExtra("ayatPosition", 1);
                    String path = intent.getStringExtra("savePath");
                    String downloadType = intent.getStringExtra("downloadType");
                    if(downloadType.equals("downloadFullSurah"))
                    {
                        downloadFullSurah(tmpSurah, arrAyahs, ayatNumbers, tmpLang,path);
                    }
                }
            }

        }
        private void downloadOneLine(Surah tmpSurah,ArrayList<String> arrAyahs,String[] ayatNumbers, String tmpLang, int position, String path)
        {
            // position indexes both ayatNumbers and arrAyahs, so the two must stay aligned and
            // position must be within range of both. Example: resource URL "R/", language "x",
            // surah number "2" and ayat number "255" give "R/x/2/2-255.mp3".
            String url = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[position] + ".mp3";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription("Downloading");  // appears the same in Notification bar while downloading
            request.setMimeType("audio/MP3");
            // The notification title is the surah name joined directly, with no separator, to the
            // arrAyahs entry at the same index.
            request.setTitle(tmpSurah.getSurahName() + arrAyahs.get(position));
            // allowScanningByMediaScanner is requested only on API 11 (HONEYCOMB) and above, so
            // the finished file can be indexed as media on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.allowScanningByMediaScanner();
            }
            // path names a directory under the external storage root; the file name is the same as
            // the URL's last segment.
            request.setDestinationInExternalPublicDir(path, tmpSurah.getSurahNumber() + "-" + ayatNumbers[position] + ".mp3");

            // get download service and enqueue file
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns a download id that is not kept, so this service cannot later query
            // or cancel the download.
            manager.enqueue(request);


        }

    /**
     * Queues one request per ayah whose target file is not already found, so a repeated request
     * for the same surah skips ayahs already present.
     */
    private void downloadFullSurah(Surah tmpSurah,ArrayList<String> arrAyahs,String[] ayatNumbers, String tmpLang, String path)
    {
        File extStore = Environment.getExternalStorageDirectory();
        // Plain string concatenation, so path needs a leading separator: root "/sdcard" with
        // "/audio" gives "/sdcard/audio", but with "audio" it gives "/sdcardaudio", and the check
        // below would look in a different place from where files are saved.
        final String myPath = extStore.toString() + path;
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // arrAyahs is read with the same index i, so it must have at least as many entries as
        // ayatNumbers.
        for (int i = 0; i < ayatNumbers.length; i++) {
            File myFile = new File(myPath, tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3");
            // A request is queued only when Utility.IscontainsFiles returns false for the file
            // this ayah would be saved as.
            if (!Utility.IscontainsFiles(myFile)) {
                String url = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setDescription("Downloading");  // appears the same in Notification bar while downloading
                request.setMimeType("audio/MP3");
                request.setTitle(tmpSurah.getSurahName() + arrAyahs.get(i));


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.allowScanningByMediaScanner();
                }
                request.setDestinationInExternalPublicDir(path, tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3");

                // All requests share the single manager fetched before the loop; each one becomes
                // a separate download with its own notification.
                manager.enqueue(request);
            }

        }
    }

}
