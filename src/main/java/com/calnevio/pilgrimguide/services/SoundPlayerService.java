/*
 * Plays a list of audio urls one after another in a started service and reports each change of
 * state to the rest of the app by broadcasts. A start intent with "soundurl" sets the playlist and
 * starts playback through the call-state listener; later start intents seek, pause, resume or set
 * volume on the current player, and one with no extras asks for a state report. Each item gets a
 * fresh MediaPlayer; when an item completes or fails, the index moves on until the list ends and
 * the service stops itself. While playing, the service stays in the foreground with a custom
 * notification whose buttons send broadcasts, and a single-thread timer broadcasts the position
 * every second. The player, the saved start intent, the index and the pause flag are shared by the
 * intent handler, the player callbacks and the call-state listener.
 */
package com.calnevio.pilgrimguide.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.broadcast.NotificationBroadcast;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SoundPlayerService extends Service {
	/**
	 * Every startForeground call uses this id, so pause and resume replace the one notification
	 * instead of adding another.
	 */
	int NOTIFICATION_ID = 1111;
	/**
	 * Broadcast actions carry no target component, so any receiver registered for these action
	 * strings gets them.
	 */
	public static final String RECIEVER_ACTION_PREPARING = "preparing";
	public static final String RECIEVER_ACTION_PREPARE_ERROR = "prepareerror";
	public static final String RECIEVER_ACTION_PLAYING = "playing";
	public static final String RECIEVER_ACTION_PLAYER_HEAD = "playerhead";
	public static final String RECIEVER_ACTION_PAUSED = "paused";
	public static final String RECIEVER_ACTION_STOPPED = "stopped";
	public static final String RECIEVER_ACTION_BEFORE_PLAYING = "before_playing";
	public static final String RECIEVER_ACTION_INITIALIZE_PLAYER = "initializePlayer";

	/**
	 * Null whenever no item is preparing or playing; the release step sets it back to null.
	 */
	MediaPlayer player;
	/**
	 * Null until the first start intent carrying "soundurl"; the state query stops the service
	 * while it is still null.
	 */
	Intent soundIntent;
	PhoneStateListener psl;
	TelephonyManager tManager;

	/**
	 * Created lazily on each play and discarded on each stop, so a stopped player leaves no timer
	 * running.
	 */
	private ScheduledExecutorService mExecutor;
	private Runnable mSeekbarPositionUpdateTask;
	/**
	 * Built when an item first starts playing; the pause and resume branches change its views and
	 * post it again.
	 */
	private static Notification notification;
	private static boolean currentVersionSupportBigNotification = false;
	private static boolean currentVersionSupportLockScreenControls = false;
	/**
	 * Of these actions, setListeners attaches only delete, pause and play to notification buttons.
	 */
	public static final String NOTIFY_PREVIOUS = "com.tutorialsface.audioplayer.previous";
	public static final String NOTIFY_DELETE = "com.tutorialsface.audioplayer.delete";
	public static final String NOTIFY_PAUSE = "com.tutorialsface.audioplayer.pause";
	public static final String NOTIFY_PLAY = "com.tutorialsface.audioplayer.play";
	public static final String NOTIFY_NEXT = "com.tutorialsface.audioplayer.next";
	/**
	 * The builder and the channel created for API 26 and up must share this id, or the
	 * notification has no valid channel.
	 */
	private static final String Default_Notification_Channel_Id = "900";

	/**
	 * Static, so it outlives one service instance within the process; a new playlist clears it.
	 */
	private static boolean isPause = false;
	/**
	 * Echoed back in the state query so the volume slider can be restored; it changes only when a
	 * player exists.
	 */
	private int userSelectedVolumePosition = Constants.maxVolume;
	/**
	 * Index into the "soundurl" array of soundIntent; completion and prepare failures move it
	 * forward.
	 */
	int currentIndex = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with no extras is a query: the current state is broadcast without changing
		// playback.
		if (intent.getExtras() == null) {
			broadcastPlayerInitialization();
		} else {
			if (intent.getExtras().containsKey("soundurl")) {
				// Kept for later reads of "soundurl" and "title" by playback, the notification and
				// the state query. A new playlist starts at its first url and is not paused.
				soundIntent = intent;
				currentIndex = 0;
				isPause = false;
				// playback starts from the call-state listener's initial idle callback
				handlePhoneCall();
			}


			if (intent.getExtras().containsKey("userSelectedPosition")) {
				// The position is handed straight to seekTo and is dropped when no player exists
				// yet.
				int userSelectedPosition = intent.getIntExtra("userSelectedPosition", 0);
				if (player != null) {
					player.seekTo(userSelectedPosition);
				}
			}

			 // true pauses only a playing player; false resumes only a player the user paused, not
			 // one still preparing.
			 if (intent.getExtras().containsKey("musicPause")) {
				boolean musicPause = intent.getBooleanExtra("musicPause", false);
				if (player != null && player.isPlaying() && musicPause) {

					player.pause();
					isPause = true;

					// Pausing rebuilds nothing: the existing views get the play button shown, and
					// startForeground with the same id reposts them.
					notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
					notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);

					if (currentVersionSupportBigNotification) {
						notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
						notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
					}
					startForeground(NOTIFICATION_ID, notification);
					broadCast(RECIEVER_ACTION_PAUSED);
				} else if (player != null && !player.isPlaying() && !musicPause && isPause) {
					player.start();
					isPause = false;

					if (notification != null && notification.contentView != null) {
						notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
						notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
						if (notification.bigContentView != null && currentVersionSupportBigNotification) {
							notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
							notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
						}
						startForeground(NOTIFICATION_ID, notification);
					}
					broadCast(RECIEVER_ACTION_PLAYING);
				}
			}

			// Without a player the request is ignored and the saved slider position keeps its old
			// value.
			if (intent.getExtras().containsKey("userSelectedVolumePosition") && player != null) {
				int tmpSelectedVolumePosition = intent.getIntExtra("userSelectedVolumePosition", 0);
				// map the 0..50 slider position onto a logarithmic volume curve
				float log1 = (float) (Math.log(Math.max(1, Constants.maxVolume - tmpSelectedVolumePosition)) / Math.log(Constants.maxVolume));
				// Position 0 gives 1 - 1 = 0 volume, 25 gives 1 - 0.823 = 0.177, and 49 and 50
				// give 1 - 0 = 1.
				log1 = 1 - log1;
				player.setVolume(log1, log1);
				userSelectedVolumePosition = tmpSelectedVolumePosition;
			}
		}


		// If the process is killed, the service is not recreated until the app starts it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();


		// Both flags are read once, when the service is created.
		currentVersionSupportBigNotification = Utility.currentVersionSupportBigNotification();
		currentVersionSupportLockScreenControls = Utility.currentVersionSupportLockScreenControls();
	}

	/**
	 * Sends an intent with only an action and no extras.
	 */
	private void broadCast(String recieverAction) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(recieverAction);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Does nothing, not even the STOPPED broadcast, when no player exists. Otherwise the player is
	 * stopped if playing, reset, released and set to null so later checks see no player, and the
	 * position timer is shut down.
	 */
	private void playerStopANdRealease() {
		if (player != null) {
			if (player.isPlaying())
				player.stop();
			player.reset();
			player.release();
			player = null;
			stopUpdatingSeekbarWithPosition();
			broadCast(RECIEVER_ACTION_STOPPED);
		}
	}

	/**
	 * Builds a player for soundurl[currentIndex] and prepares it asynchronously; the listeners
	 * then start it, move to the next item on completion, and report errors.
	 */
	private void playerSetUpAndPlay() {
		if (player != null) {
			playerStopANdRealease();
		}
		try {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// With three urls and currentIndex 3, this index throws and the first catch ends the
			// playlist.
			player.setDataSource(soundIntent.getStringArrayExtra("soundurl")[currentIndex]);
			player.prepareAsync();
			broadCast(RECIEVER_ACTION_PREPARING);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			// No url is left to play: the error is reported and the service stops itself.
			broadCast(RECIEVER_ACTION_PREPARE_ERROR);
			currentIndex = 0;
			stopSelf();
		} catch (IOException e) {
			e.printStackTrace();
			// As with an error while preparing, the failed item is reported and the next url is
			// tried.
			broadCast(RECIEVER_ACTION_PREPARE_ERROR);
			// The method recurses until an item opens. For example, with urls a and b both
			// failing, the index goes 0, 1, 2, and at 2 the array access throws, so the service
			// stops.
			currentIndex += 1;
			playerSetUpAndPlay();
			return;
		}
		// The duration is broadcast before start, and the timer begins only once playback is under
		// way. The foreground notification and the PLAYING broadcast follow only if start actually
		// made the player play.
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				S.L("SOUND", "prepared");
				initializeSeekbarProgressing();
				player.start();
				startUpdatingSeekbarWithPosition();
				if (player.isPlaying()) {
					pushServicetoForeground();
					broadCast(RECIEVER_ACTION_PLAYING);
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				S.L("SOUND", "error");
				broadCast(RECIEVER_ACTION_PREPARE_ERROR);
				// Returning false makes MediaPlayer call the completion listener, which moves on
				// to the next url.
				return false;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The index moves before the release, so the check below tests the next item.
				// Releasing here also sends STOPPED between items, not only at the end.
				currentIndex += 1;
				playerStopANdRealease();
				if (currentIndex < soundIntent.getStringArrayExtra("soundurl").length) {
					playerSetUpAndPlay();
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(RECIEVER_ACTION_PLAYER_HEAD);
					String url = soundIntent.getStringArrayExtra("soundurl")[currentIndex];
					String head = "";
					// The head runs from the last '-' to the last '.', so the dash is kept:
					// "x-12.mp3" gives "-12".
					if (url.contains("-")) {
						head = url.substring(url.lastIndexOf("-"), url.lastIndexOf("."));
					}
					String songName = soundIntent.getStringExtra("title");
					broadcastIntent.putExtra("songName", songName);
					broadcastIntent.putExtra("player", head);
					sendBroadcast(broadcastIntent);
				} else {
					// After the last item the index returns to 0, so a later state query still
					// reads a valid url.
					broadCast(RECIEVER_ACTION_STOPPED);
					currentIndex = 0;
					stopSelf();
				}
			}
		});

	}

	/**
	 * Reports title, head, volume position, pause flag and playing flag. Duration and position are
	 * added only while the player is actually playing.
	 */
	private void broadcastPlayerInitialization() {
		if (soundIntent != null) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(RECIEVER_ACTION_INITIALIZE_PLAYER);
			String url = soundIntent.getStringArrayExtra("soundurl")[currentIndex];
			String head = "";
			if (url.contains("-")) {
				head = url.substring(url.lastIndexOf("-"), url.lastIndexOf("."));
			}
			String songName = soundIntent.getStringExtra("title");
			broadcastIntent.putExtra("songName", songName);
			broadcastIntent.putExtra("player", head);
			if (player != null) {
				if (player.isPlaying()) {
					broadcastIntent.putExtra("musicDuration", player.getDuration());
					broadcastIntent.putExtra("musicPosition", player.getCurrentPosition());
				}
			}
			broadcastIntent.putExtra("userSelectedVolumePosition", userSelectedVolumePosition);
			broadcastIntent.putExtra("musicPause", isPause);
			broadcastIntent.putExtra("musicPlaying", player != null && player.isPlaying());
			sendBroadcast(broadcastIntent);
		} else {
			broadCast(RECIEVER_ACTION_STOPPED);
			currentIndex = 0;
			stopSelf();
		}

	}

	@SuppressLint("NewApi")
	private void pushServicetoForeground() {
		// Two layouts are filled in; the expanded one is attached only when big notifications are
		// supported.
		RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
		RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);

			// From API 26 on, the builder needs the channel id; older versions use the constructor
			// without one.
			if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
				notification = new NotificationCompat.Builder(getApplicationContext(),Default_Notification_Channel_Id)
					.setSmallIcon(R.drawable.appicon) // notification icon
					.setColor(getResources().getColor(R.color.colorPrimaryText))
					.setContentTitle(getResources().getString(R.string.app_name)) // title for notification
					.setContentText(getString(R.string.listening)) // message for notification
					.setAutoCancel(true) // clear notification after click
					.build();
			} else {
				notification = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.appicon) // notification icon
					.setColor(getResources().getColor(R.color.colorPrimaryText))
					.setContentTitle(getResources().getString(R.string.app_name)) // title for notification
					.setContentText(getString(R.string.listening)) // message for notification
					.setAutoCancel(true) // clear notification after click
					.build();
			}

		// Both views get the same three button intents.
		setListeners(simpleContentView);
		setListeners(expandedView);

		notification.contentView = simpleContentView;
		if (currentVersionSupportBigNotification) {
			notification.bigContentView = expandedView;
		}


		String suraName = soundIntent.getStringExtra("title").trim();
		notification.contentView.setTextViewText(R.id.textSongName, suraName);
		String url = soundIntent.getStringArrayExtra("soundurl")[currentIndex];
		String head = "", ayatNo = "";
		if (url.contains("-")) {
			head = url.substring(url.lastIndexOf("-"), url.lastIndexOf("."));
			// The head keeps its dash, so "x-12.mp3" parses to -12 and gets a label, while
			// "x-0.mp3" parses to 0 and leaves the label empty.
			int position = Integer.valueOf(head);
			if (position != 0) {
				ayatNo = "\u0986\u09df\u09be\u09a4 \u09a8\u0982-" + Utility.convertToBanglaNum(head);
			}
		}
		// Empty when the url has no '-' or its number is zero.
		notification.contentView.setTextViewText(R.id.textAlbumName, ayatNo);
		if (currentVersionSupportBigNotification) {
			notification.bigContentView.setTextViewText(R.id.textSongName, suraName);
			notification.bigContentView.setTextViewText(R.id.textAlbumName, ayatNo);
		}
		notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
		notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
		if (currentVersionSupportBigNotification) {
			notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
			notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
		}

		// Marks the notification as ongoing, so the user cannot swipe it away while the item
		// plays.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// The channel is created before each startForeground. Creating a channel that already
			// exists with the same id does nothing.
			NotificationChannel notificationChannel = new NotificationChannel(Default_Notification_Channel_Id,
				"Channel human readable title",
				importance);
			notificationManager.createNotificationChannel(notificationChannel);
		}
		startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * All three PendingIntents use request code 0 but differ by action, so they stay distinct;
	 * FLAG_UPDATE_CURRENT refreshes an existing one in place.
	 */
	public void setListeners(RemoteViews contentView) {

		Intent deleteIntent = new Intent(this, NotificationBroadcast.class).setAction(NOTIFY_DELETE);
		Intent pauseIntent = new Intent(this, NotificationBroadcast.class).setAction(NOTIFY_PAUSE);
		Intent playIntent = new Intent(this, NotificationBroadcast.class).setAction(NOTIFY_PLAY);

		PendingIntent deletePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btnDelete, deletePendingIntent);
		PendingIntent pausePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btnPause, pausePendingIntent);
		PendingIntent playPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.btnPlay, playPendingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering first stops a late idle callback from building a new player after the
		// service is gone.
		if (tManager != null)
			tManager.listen(psl, PhoneStateListener.LISTEN_NONE);
		playerStopANdRealease();
	}

	private void handlePhoneCall() {
		// The listener of an earlier start is removed, so that only one restarts playback on idle.
		if (tManager != null)
			tManager.listen(psl, PhoneStateListener.LISTEN_NONE);
		psl = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				Log.e("PhonState", "Changed");

				// Ringing and off-hook release the player; idle builds a new one from
				// currentIndex, so the current item restarts from the beginning. A player the
				// user paused stays paused through the call.
				if (isPause)
					return;
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					Log.e("PhonState", "Ringing");
					playerStopANdRealease();
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {

					Log.e("PhonState", "Idle");
					playerSetUpAndPlay();
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {

					Log.e("PhonState", "Dialing");

					playerStopANdRealease();
				}
				// Runs after the state handling, but not when the early return for a paused player
				// is taken.
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Registering for call state delivers the current state at once, which is the idle
		// callback that starts playback.
		tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tManager != null)
			tManager.listen(psl, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Sends the item's length in milliseconds under BEFORE_PLAYING, so a receiver can size the
	 * seekbar before position updates arrive.
	 */
	private void initializeSeekbarProgressing() {

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(RECIEVER_ACTION_BEFORE_PLAYING);
		int duration = player.getDuration();
		broadcastIntent.putExtra("musicDuration", duration);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Every call schedules the task once more at a fixed rate, first run immediately and then
	 * every 1000 ms. Only stopUpdatingSeekbarWithPosition cancels it.
	 */
	private void startUpdatingSeekbarWithPosition() {
		if (mExecutor == null) {
			mExecutor = Executors.newSingleThreadScheduledExecutor();
		}

		if (mSeekbarPositionUpdateTask == null) {
			mSeekbarPositionUpdateTask = new Runnable() {
				@Override
				public void run() {
					updateProgressTask();
				}
			};
		}
		mExecutor.scheduleAtFixedRate(
			mSeekbarPositionUpdateTask,
			0,
			1000,
			TimeUnit.MILLISECONDS
		);
	}

	/**
	 * Runs on the executor thread and sends nothing unless a player is actually playing. Position
	 * updates share the PLAYING action and are marked by the "musicPosition" extra.
	 */
	private void updateProgressTask() {
		if (player != null && player.isPlaying()) {
			int currentPosition = player.getCurrentPosition();
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(RECIEVER_ACTION_PLAYING);
			broadcastIntent.putExtra("musicPosition", currentPosition);
			sendBroadcast(broadcastIntent);
		}
	}

	private void stopUpdatingSeekbarWithPosition() {
		if (mExecutor != null) {
			// shutdownNow cancels the scheduled task; clearing both fields lets the next play
			// create a fresh executor and task.
			mExecutor.shutdownNow();
			mExecutor = null;
			mSeekbarPositionUpdateTask = null;
		}
	}
}
