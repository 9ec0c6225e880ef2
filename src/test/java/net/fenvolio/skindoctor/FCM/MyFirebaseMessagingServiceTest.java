/*
 * Robolectric tests that call MyFirebaseMessagingService.onMessageReceived and onNewToken directly
 * and read the resulting notification from the shadow NotificationManager. Helpers fake the app's
 * state through the shadow ActivityManager, either as a cached background process or as a task
 * with a chosen top activity. Each message carries its text in the data keys "title" and "body".
 * The checks cover the channel, title and text, and which activity the content intent opens. They
 * also cover big-picture handling from "imgUrl" and storing new tokens in MAPP.FCM_TOKEN.
 */
package net.fenvolio.skindoctor.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import net.fenvolio.skindoctor.Base.SkinActivity;
import net.fenvolio.skindoctor.Splash.SplashActivity;
import net.fenvolio.skindoctor.Util.MAPP;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest
{
	@Rule
	public TemporaryFolder				mFolder				= new TemporaryFolder();

	private MyFirebaseMessagingService	mService			= null;
	private ActivityManager				mActivityManager	= null;

	@Before
	public void setUp()
	{
		// create() runs the service's onCreate only; the tests then call its callbacks by hand
		// instead of starting or binding it.
		mService = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		mActivityManager = (ActivityManager) mService.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private void setAppInBackground()
	{
		// A single process named after the package with IMPORTANCE_CACHED is what makes the app
		// count as not in the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(mService.getPackageName(), 1, new String[]{mService.getPackageName()});

		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(mActivityManager).setProcesses(List.of(process));
	}

	private void setTopActivity(String activity)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();

		task.topActivity = new ComponentName(mService, activity);
		// Replaces the task list so the task's topActivity is the one the service sees as on top.
		shadowOf(mActivityManager).setTasks(List.of(task));
	}

	private static RemoteMessage.Builder message(String title, String body)
	{
		return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("title", title).addData("body", body);
	}

	private Notification receive(RemoteMessage message)
	{
		mService.onMessageReceived(message);

		// The service is expected to post under id 333; if nothing was posted this returns null
		// and the following asserts throw.
		return shadowOf((NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(333);
	}

	private static String opens(Notification notification)
	{
		// The shadow keeps the Intent wrapped by the PendingIntent, so its component class name
		// shows which activity a tap would open.
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void backgroundDataMessageOpensSplash()
	{
		setAppInBackground();

		Notification notification = receive(message("Hello", "World").build());

		assertEquals("one-channel", notification.getChannelId());
		assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(SplashActivity.class.getName(), opens(notification));
	}

	@Test
	public void foregroundOrNotificationPayloadOpensActivityOnTop()
	{
		setTopActivity(SkinActivity.class.getName());

		// Only a top task is set here, with no background process, so the message takes the
		// foreground path and opens the activity on top.
		Notification foreground = receive(message("Front", "Data").build());
		assertEquals("Front", foreground.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(SkinActivity.class.getName(), opens(foreground));

		// A notification payload takes the foreground path even when the app is in the background.
		setAppInBackground();
		// With gcm.n.e set to "1", RemoteMessage reports a notification payload; the top task from
		// before is still set, which is why SkinActivity is expected.
		Notification payload = receive(message("Payload", "Note").addData("gcm.n.e", "1").build());
		assertEquals("Payload", payload.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("one-channel", payload.getChannelId());
		assertEquals(SkinActivity.class.getName(), opens(payload));

		// A top activity whose class can't be loaded still posts the message, opening the splash screen.
		setTopActivity("net.fenvolio.skindoctor.Gone");
		// The background process set earlier is still in place, so only the unloadable class name
		// differs from the previous case.
		Notification unresolved = receive(message("Lost", "Class").addData("gcm.n.e", "1").build());
		assertEquals("Lost", unresolved.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(SplashActivity.class.getName(), opens(unresolved));
	}

	@Test
	public void imageUrlGivesBigPictureAndUnreadableImageLeavesText() throws Exception
	{
		setAppInBackground();
		// An 8x6 PNG in a temporary file lets the service load "imgUrl" through a file URI without
		// any network access.
		File image = mFolder.newFile("push.png");
		try (FileOutputStream out = new FileOutputStream(image))
		{
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The decoded image becomes the big picture at its original 8x6 size and also sets a large
		// icon.
		Notification picture = receive(message("Pic", "Text").addData("imgUrl", image.toURI().toString()).build());
		Bitmap big = picture.extras.getParcelable(Notification.EXTRA_PICTURE);
		assertEquals(8, big.getWidth());
		assertEquals(6, big.getHeight());
		assertNotNull(picture.getLargeIcon());

		// A URI to a file that does not exist still posts the text notification, with neither a
		// picture nor a large icon.
		Notification text = receive(message("NoPic", "Text").addData("imgUrl", new File(mFolder.getRoot(), "missing.png").toURI().toString()).build());
		assertEquals("NoPic", text.extras.getString(Notification.EXTRA_TITLE));
		assertNull(text.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertNull(text.getLargeIcon());
	}

	@Test
	public void newTokenIsKeptAndEmptyTokenIgnored()
	{
		mService.onNewToken("token-1");
		assertEquals("token-1", MAPP.FCM_TOKEN);

		// An empty token leaves the value from the previous call in place.
		mService.onNewToken("");
		assertEquals("token-1", MAPP.FCM_TOKEN);
	}
}
