/*
 * Shows the driver's navigation drawer, filled from the nav_drawer_items string array, and routes
 * taps on it. The first item opens the profile screen. Any other item stores online = 0 in the
 * private preferences opened with a null name, starts OFONActivity and closes this screen. The
 * editor is created once in onCreate and reused by every click.
 */
package com.ralbenor.onduty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * driver's main screen
 */
public class MainActivity extends Activity {
	ListView mDrawerList;
	String[] navMenuTitles;
	// user data
	SharedPreferences mPrefs;
	SharedPreferences.Editor ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPrefs = getSharedPreferences((String) null, MODE_PRIVATE);
		ed = mPrefs.edit();
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, navMenuTitles));
		mDrawerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only position 0 is special, so every other item in the array, however many there
				// are, takes the offline branch.
				if (position == 0) {
					// open the driver profile
					startActivity(new Intent(MainActivity.this,
							ProfileActivity.class));
				} else {
					// go offline
					ed.putInt("online", 0);
					// commit writes synchronously, so the 0 is already stored when the next screen
					// starts.
					ed.commit();
					startActivity(new Intent(MainActivity.this,
							OFONActivity.class));
					// finish takes this screen off the back stack, so going back from OFONActivity
					// does not return to it.
					finish();
				}
			}
		});
	}

}
