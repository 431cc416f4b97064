/*
 * Checks the two drawer items of MainActivity: the profile item opens ProfileActivity, and the
 * offline item stores online = 0 and starts OFONActivity. OFONActivity's button1 then stores
 * online = 1 and starts MainActivity again. Both screens read the same null-named private
 * preferences.
 */
package com.ralbenor.onduty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;
	private ListView list;

	@Before
	public void launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) main.findViewById(R.id.left_drawer);
	}

	private static void assertStarted(Class<?> expected, Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
	}

	/**
	 * The -1 default tells a key that was never written apart from a stored 0.
	 */
	private static int online(Activity activity) {
		return activity.getSharedPreferences((String) null, Context.MODE_PRIVATE).getInt("online", -1);
	}

	@Test
	public void driverGoesOffDutyAndBackOn() {
		assertEquals("Offline", list.getAdapter().getItem(1));

		shadowOf(list).performItemClick(1);
		assertEquals(0, online(main));
		assertStarted(OFONActivity.class, main);

		// Robolectric records a started activity but does not create it, so OFONActivity is built
		// by hand to continue the round trip.
		OFONActivity offline = Robolectric.buildActivity(OFONActivity.class).setup().get();
		offline.findViewById(R.id.button1).performClick();
		assertEquals(1, online(offline));
		assertStarted(MainActivity.class, offline);
	}

	@Test
	public void profileItemOpensTheProfile() {
		assertEquals("Profile", list.getAdapter().getItem(0));

		shadowOf(list).performItemClick(0);
		assertStarted(ProfileActivity.class, main);
	}
}
