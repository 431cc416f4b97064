/*
 * Drives the sign-in screen through Robolectric against the Backend.java server, which
 * StandInBackend starts once for the class. AsyncTask work is held in a paused executor, so each
 * sign-in runs its background request and then its main-thread follow-up in a fixed order. The
 * tests check the screen that is started, the stored id_user and online values, and the alert or
 * toast shown when the credentials, the server or the network fail.
 */
package com.ralbenor.onduty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
	/**
	 * It is a static ClassRule, so one server process serves every test here and is destroyed
	 * after the last one.
	 */
	@ClassRule
	public static StandInBackend backend = new StandInBackend();

	/**
	 * Background tasks queue here and run only when runAll is called, which keeps each test
	 * deterministic.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private AuthenticationActivity activity;

	@Before
	public void launch() {
		// The override must come before the activity is built, so that any task the activity
		// starts also lands in the paused executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// started as the launcher that the manifest names
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralbenor.onduty");
		// The test fails early if the manifest's launcher entry stops being
		// AuthenticationActivity.
		assertEquals(AuthenticationActivity.class.getName(), launcher.getComponent().getClassName());
		activity = Robolectric.buildActivity(AuthenticationActivity.class, launcher).setup().get();
	}

	private void signIn(String login, String password) {
		((EditText) activity.findViewById(R.id.login)).setText(login);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		// The order matters: the click queues the task, runAll performs the network call, and
		// idling the main looper delivers its result to the UI. Without the idle, no activity
		// start or dialog would be seen yet.
		activity.findViewById(R.id.cnx).performClick();
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void knownDriverIsSignedInAndOnline() {
		// The password holds &, = and a space, so it matches only if the form encoding and the
		// server's decoding both keep it intact.
		signIn("mmartin", "s&cret 2=");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		SharedPreferences prefs = activity.getSharedPreferences((String) null, Context.MODE_PRIVATE);
		assertEquals(2, prefs.getInt("id_user", -1));
		assertEquals(1, prefs.getInt("online", -1));
	}

	@Test
	public void wrongPasswordShowsTheAlert() {
		signIn("mmartin", "secret1");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid Login/Password", shadowOf(alert).getMessage().toString());
		// getNextStartedActivity gives null when nothing was started, so this proves a failed
		// sign-in leaves the user on this screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void unreachableBackendShowsTheAlert() {
		// Only the request is wrapped, so the port is restored even if signIn throws.
		backend.unreachable(() -> signIn("mmartin", "s&cret 2="));

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("check your connexion , and Try again", shadowOf(alert).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsTheToast() {
		// A null active network makes the activity take its no-connection path before any request
		// is made.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		signIn("mmartin", "s&cret 2=");

		assertEquals("check your connexion , and Try again", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
