/*
 * Checks that ProfileActivity fills its six text views from the server's profile answer for the
 * stored id_user. It also checks that the views stay empty when the server cannot be reached, and
 * that a toast appears when there is no active network. Each test that needs the paused executor
 * installs it itself, before the activity is built.
 */
package com.ralbenor.onduty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
	/**
	 * One Backend.java process serves the whole class, started before the first test and destroyed
	 * after the last.
	 */
	@ClassRule
	public static StandInBackend backend = new StandInBackend();

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSignedInDriver() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// id_user is written before the activity is built, since the test expects the profile of
		// driver 1 after setup.
		RuntimeEnvironment.getApplication().getSharedPreferences((String) null, Context.MODE_PRIVATE)
				.edit().putInt("id_user", 1).commit();

		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Dupont", text(activity, R.id.hellodriver));
		assertEquals("Jean", text(activity, R.id.company_name));
		assertEquals("Black", text(activity, R.id.vehicule_color));
		assertEquals("AB-123-CD", text(activity, R.id.licence_name));
		assertEquals("0612345678", text(activity, R.id.mobile_name));
		assertEquals("Sedan", text(activity, R.id.vehicule_name));
	}

	@Test
	public void unreachableBackendLeavesTheProfileEmpty() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Only the queued request runs inside unreachable, so the activity is created normally but
		// its call goes to the closed proxy port.
		backend.unreachable(background::runAll);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("", text(activity, R.id.hellodriver));
	}

	@Test
	public void noNetworkShowsTheToast() {
		// This test installs no paused executor, and it expects the toast during setup alone.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);

		Robolectric.buildActivity(ProfileActivity.class).setup();

		// The expected text keeps its trailing space, because the comparison is exact.
		assertEquals("Check Network connection ", ShadowToast.getTextOfLatestToast());
	}
}
