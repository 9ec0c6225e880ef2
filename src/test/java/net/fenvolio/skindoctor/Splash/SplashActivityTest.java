/*
 * Checks that the manifest's launcher intent names SplashActivity and that starting the activity
 * with that intent brings it to RESUMED.
 */
package net.fenvolio.skindoctor.Splash;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	@Test
	public void launcherIntentStartsSplashUnderAppCompatTheme() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// This is null when the package declares no launcher activity, and the next line would
		// then throw.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		// AppCompatActivity throws on create unless the theme descends from Theme.AppCompat.
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

		// RESUMED proves create ran without the theme exception.
		assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
	}
}
