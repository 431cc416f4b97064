/*
 * Shows one button that marks the user as online. A click opens MainActivity, writes online = 1 to
 * the null-named private preferences it shares with the sign-in and profile screens, and closes
 * this screen. The window is fullscreen and the action bar is hidden, which uses getActionBar from
 * the Honeycomb API named in the target annotation.
 */
package com.ralbenor.onduty;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * offline/online act
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OFONActivity extends Activity {
	Intent in;
	Button but;
	TextView txt;
	// user data
	SharedPreferences sh_pre;
	SharedPreferences.Editor pre_ed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ofon);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//remove action bar
		getActionBar().hide();
		but = (Button) findViewById(R.id.button1);
		sh_pre = getSharedPreferences((String) null, MODE_PRIVATE);
		pre_ed = sh_pre.edit();

		but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				in = new Intent(OFONActivity.this, MainActivity.class);
				startActivity(in);
				// commit writes synchronously, so the flag is saved before finish runs.
				pre_ed.putInt("online", 1);
				pre_ed.commit();
				finish();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ofon, menu);
		return true;
	}

}
