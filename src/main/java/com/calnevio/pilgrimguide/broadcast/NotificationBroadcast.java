/*
 * Routes media-button and player-control broadcasts to SoundPlayerService. The play and pause
 * actions start the service with a "musicPause" extra of false or true, and the delete action
 * stops the service. A media-button intent is unpacked into its KeyEvent and switched on its key
 * code.
 */
package com.calnevio.pilgrimguide.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.calnevio.pilgrimguide.services.SoundPlayerService;

public class NotificationBroadcast  extends BroadcastReceiver{

    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action is ignored, since every branch below calls equals on the
        // action.
        if (intent.getAction() != null) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                // The key event is read from the extras under Intent.EXTRA_KEY_EVENT, where the
                // platform puts it for ACTION_MEDIA_BUTTON.
                KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                // One button press sends both a down and an up event, so only ACTION_DOWN passes,
                // and each press is handled once.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                    return;
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        break;
                }
            } else if (intent.getAction().equals("com.tutorialsface.audioplayer.play")) {
                // Play and pause send the same start request. The service reads the boolean
                // "musicPause" extra to tell them apart.
                Intent intent1 = new Intent(context, SoundPlayerService.class);
                intent1.putExtra("musicPause", false);
                context.startService(intent1);
            } else if (intent.getAction().equals("com.tutorialsface.audioplayer.pause")) {
                Intent intent1 = new Intent(context, SoundPlayerService.class);
                intent1.putExtra("musicPause", true);
                context.startService(intent1);
            } else if (intent.getAction().equals("com.tutorialsface.audioplayer.next")) {
            } else if (intent.getAction().equals("com.tutorialsface.audioplayer.delete")) {
                // Delete stops the service outright instead of passing it an extra.
                Intent i = new Intent(context, SoundPlayerService.class);
                context.stopService(i);
            } else if (intent.getAction().equals("com.tutorialsface.audioplayer.previous")) {
            }
        }
    }
}
