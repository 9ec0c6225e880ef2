/*
 * Receives Firebase Cloud Messaging pushes, turns each into a system notification, and stores the
 * latest registration token in MAPP.FCM_TOKEN. onMessageReceived picks the path for each message.
 * Messages with a notification payload, and data-only messages while the app is in the foreground,
 * go to showForegroundNotification, whose tap reopens the activity on top of the task. Data-only
 * messages that arrive in the background go to showNotification, whose tap opens SplashActivity.
 * Both builders read title, body and imgUrl from the data map, create the same "one-channel"
 * channel on API 26+, may download a picture, and post under the shared ID 333.
 */
package net.fenvolio.skindoctor.FCM;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import net.fenvolio.skindoctor.R;
import net.fenvolio.skindoctor.Splash.SplashActivity;
import net.fenvolio.skindoctor.Util.MAPP;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	public static final String		NOTIFICATION_CHANNEL_ID		= "10001";
	private static final String		TAG							= "FirebaseMsgService";
	private static int id									= 1;

	/**
	 * A message with neither a notification payload nor data is dropped without a notification.
	 * Firebase calls this off the main thread, so the blocking image downloads below do not run on
	 * the UI thread.
	 */
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		if (message.getNotification() != null)
		{
			// Notification Data
			showForegroundNotification(message);
		}
		else if (message.getData().size() > 0)
		{
			if (isAppIsInBackground())
			{
				showNotification(message);
			}
			else
			{
				showForegroundNotification(message);
			}
		}
	}

	/* 포그라운드, 백그라운드 판별 */
	private boolean isAppIsInBackground()
	{
		// Defaults to background, and only a positive match below switches it to foreground.
		boolean	isBackground = true;

		ActivityManager		am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);

		// L 버전 이상
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			// On API 21+ the app counts as foreground if any process with IMPORTANCE_FOREGROUND
			// lists this package in its pkgList.
			List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

			for (ActivityManager.RunningAppProcessInfo processInfo : processInfos)
			{
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					for (String activeProcess : processInfo.pkgList)
					{
						if (activeProcess.equals(getPackageName()))
						{
							isBackground = false;
						}
					}
				}
			}
		}
		else
		{
			// Below API 21 it asks for only the most recent task and compares the package of that
			// task's top activity with this app's package.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;

			if (componentInfo.getPackageName().equals(getPackageName()))
			{
				isBackground = false;
			}
		}

		return isBackground;
	}

	// PushMessage 수신시 Notification 생성
	public void showNotification(final RemoteMessage remoteMessage)
	{
		// The tap always starts SplashActivity, and CLEAR_TOP removes any activities above an
		// existing instance of it in the task.
		final Intent		intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent	.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once, so the notification's tap works
		// a single time.
		final PendingIntent	pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		// Oreo (API 버전 26) 이상 시측 앱 구동 시 Notification 생성 코드
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			final NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel whose ID already exists does not add a second one, so running
			// this on every message keeps a single channel whose name and description appear in
			// system settings.
			final NotificationChannel	notificationChannel = new NotificationChannel("one-channel", "My Channel One1", NotificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.setDescription("channel description");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}

		final Uri			defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Before API 26 the channel ID is ignored and the priority, vibration and sound set here
		// apply instead; a missing title or body key gives null text.
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "one-channel")
			.setSmallIcon(R.mipmap.ic_launcher)
			.setContentTitle(remoteMessage.getData().get("title"))
			.setContentText(remoteMessage.getData().get("body"))
			.setAutoCancel(true)
			.setContentIntent(pendingIntent)
			.setVibrate(new long[]{100, 200, 100, 200})
			.setPriority(Notification.PRIORITY_MAX)
			.setSound(defaultSoundUri);

		try
		{
			// Runs only when imgUrl is present and non-empty. If either download throws, the error
			// is logged and the notification is still posted with whatever was set before the
			// failure.
			if (!TextUtils.isEmpty(remoteMessage.getData().get("imgUrl")))
			{
				// Image URL 이 담겨져 있으면 BigImage Notification 을 생성한다.
				InputStream	stream = new URL(remoteMessage.getData().get("imgUrl")).openConnection().getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();

				notificationBuilder.setStyle
				(
					new NotificationCompat.	BigPictureStyle()
											.bigPicture(bitmap)
											.setBigContentTitle(remoteMessage.getData().get("title"))
											.setSummaryText(remoteMessage.getData().get("body"))
				);

				// 같은 이미지를 LargeIcon 으로도 설정
				stream = new URL(remoteMessage.getData().get("imgUrl")) .openConnection().getInputStream();
				// The URL is fetched a second time because the first stream was already consumed
				// by decodeStream and closed.
				notificationBuilder.setLargeIcon(BitmapFactory.decodeStream(stream));
				stream.close();
			}
		}
		catch (IOException	e)
		{
			e.printStackTrace();
		}

		NotificationManager	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Both methods post under ID 333, so any new push, whether foreground or background,
		// replaces the notification still shown.
		notificationManager.notify(333, notificationBuilder.build()); // 알림 생성
	}

	// PushMessage 수신시 현재 액티비티로 연결되는 Notification 생성
	public void showForegroundNotification(final RemoteMessage remoteMessage)
	{
		Intent				intent = null;

		try
		{
			// Resolves the class of the activity currently on top of the task, so that tapping the
			// notification returns there.
			intent = new Intent(this, Class.forName(getTopActivityClassName()));
		}
		catch (ClassNotFoundException	e)
		{
			e.printStackTrace();
			// The message is still shown; its tap starts from SplashActivity, as in the background.
			intent = new Intent(this, SplashActivity.class);
		}

		// 액티비티가 이미 생성되어 있는 상태라면 더 이상 생성하지 않는다.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		final PendingIntent	pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		// Oreo (API 버전 26) 이상 시측 앱 구동 시 Notification 생성 코드
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
		{
			final NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			final NotificationChannel	notificationChannel = new NotificationChannel("one-channel", "My Channel One1", NotificationManager.IMPORTANCE_DEFAULT);

			notificationChannel.setDescription("channel description");
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.GREEN);
			notificationChannel.enableVibration(true);
			notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			mNotificationManager.createNotificationChannel(notificationChannel);
		}

		final Uri			defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Built the same way as in showNotification; only the tap target differs.
		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "one-channel")
																.setSmallIcon(R.mipmap.ic_launcher)
																.setContentTitle(remoteMessage.getData().get("title"))
																.setContentText(remoteMessage.getData().get("body"))
																.setAutoCancel(true)
																.setContentIntent(pendingIntent)
																.setVibrate(new long[]{100, 200, 100, 200})
																.setPriority(Notification.PRIORITY_MAX)
																.setSound(defaultSoundUri);

		try
		{
			if (!TextUtils.isEmpty(remoteMessage.getData().get("imgUrl")))
			{
				// Image URL 이 담겨져 있으면 BigImage Notification 을 생성한다.
				InputStream	stream = new URL(remoteMessage.getData().get("imgUrl")).openConnection().getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(stream);
				stream.close();

				notificationBuilder.setStyle
				(
					new NotificationCompat.	BigPictureStyle()
											.bigPicture(bitmap)// 알림창을 끌어에서 본 상태
											.setBigContentTitle(remoteMessage.getData().get("title"))
											.setSummaryText(remoteMessage.getData().get("body"))
				);

				// 같은 이미지를 LargeIcon 으로도 설정
				stream = new URL(remoteMessage.getData().get("imgUrl")) .openConnection().getInputStream();
				notificationBuilder.setLargeIcon(BitmapFactory.decodeStream(stream));
				stream.close();
			}
		}
		catch (IOException	e)
		{
			e.printStackTrace();
		}

		NotificationManager	notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 고정 ID 333 을 사용하므로 같은 알림이 새 내용으로 갱신된다.
		notificationManager.notify(333, notificationBuilder.build()); // 알림 생성
	}

	/**
	 * getRunningTasks(1) yields at most the most recent task, and the fully qualified class name
	 * of its top activity is returned in the form Class.forName expects.
	 */
	private String getTopActivityClassName()
	{
		ActivityManager	am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;

		return componentInfo.getClassName();
	}

	/**
	 * Called by Firebase when the registration token changes.
	 */
	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);

		// 새 FCM 토큰 저장
		if (!TextUtils.isEmpty(token))
		{
			// A null or empty token is ignored, so any previously stored value is kept; apart from
			// storing it in MAPP, nothing else is done with the token here.
			MAPP.FCM_TOKEN = token;
		}
	}
 }
