/*
 * Plays a video whose address arrives in the launching intent's "videoUrl" extra, using a
 * VideoView with playback controls. onCreate applies the saved theme, shows a buffering dialog and
 * calls PlayVideo. PlayVideo wires a prepared listener that closes the dialog and starts playback,
 * and an error listener that only closes the dialog. The dialog field is shared by these callbacks
 * and onDestroy, so it must exist before PlayVideo runs.
 */
package com.calnevio.pilgrimguide;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calnevio.pilgrimguide.Utils.Utility;

public class VideoViewActivity extends AppCompatActivity {
    VideoView vV;
    MediaController mC;
    BroadcastReceiver broadcastReceiver;
    ProgressDialog progressDialog;
    Utility utility;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utility=new Utility(this);
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme","Green");
            setTheme(R.style.AppTheme);
        } else {
            if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
                setTheme(R.style.AppTheme);
            } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
                setTheme(R.style.AppThemeBlue);

            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);

        vV=(VideoView)findViewById(R.id.videoView);
        // Shown before PlayVideo so it covers the whole preparation time; being cancelable, the
        // back key can close it while the video keeps loading.
        progressDialog=ProgressDialog.show(VideoViewActivity.this, "", "Buffering video...", true);
        progressDialog.setCancelable(true);
        PlayVideo();
    }

    /**
     * Any exception while setting up, for example Uri.parse throwing on a missing "videoUrl"
     * extra, closes the dialog and ends the activity instead of leaving it stuck on buffering.
     */
    private void PlayVideo() {
        try{
            MediaController mediaController= new MediaController(VideoViewActivity.this);
            mediaController.setAnchorView(vV);
            //specify the location of media file
            Uri uri = Uri.parse(getIntent().getStringExtra("videoUrl"));
//Setting MediaController and URI
            vV.setMediaController(mediaController);
            vV.setVideoURI(uri);
            vV.requestFocus();
            // Playback starts only once the player is prepared, so the dialog stays up until the
            // stream can actually play.
            vV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Close the progress bar and play the video
                public void onPrepared(MediaPlayer mp) {
                    progressDialog.dismiss();
                    mp.start();
                }
            });


            vV.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    progressDialog.dismiss();
                    // Returning false leaves the error unhandled here, so VideoView goes on to its
                    // own error handling after the dialog is closed.
                    return false;
                }
            });
        }
        catch(Exception e){
            progressDialog.dismiss();
            System.out.println("Video Play Error :"+e.toString());
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // Left while still buffering, the dialog is still showing; it goes with the window.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
