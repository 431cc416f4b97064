/*
 * Signs a user in. A button click first checks for an active network, then runs an AsyncTask that
 * posts the login and password fields through JSONParser and keeps the reply in the shared json
 * field. Back on the main thread, the reply's success value decides the outcome. A value of 1
 * stores a value derived from the password digest, the returned id and an online flag of 1 in
 * private preferences, then opens MainActivity. Any other value shows an invalid-login alert. The
 * task relies on onCreate having bound the views and prepared md before any click.
 */
package com.ralbenor.onduty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import model.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AuthenticationActivity extends Activity {
	EditText login;
	EditText passwd;
	Button sign;
	Context cont;
	Typeface tf;
	String url;
	// user data
	SharedPreferences mPrefs;
	SharedPreferences.Editor ed;
	// fonts
	String font;
	JSONObject json;
	// hashing passwd
	MessageDigest md;
	byte[] bytesOfMessage;
	byte[] thedigest;

	/**
	 * The constructor sets the endpoint and font asset path before onCreate reads them.
	 */
	public AuthenticationActivity() {
		url = "https://www.app-backend.example/backend/onduty_android/Authentification.aspx";
		font = "fonts/Gabo.otf";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//pref
		mPrefs = getSharedPreferences((String) null, MODE_PRIVATE);
		ed = mPrefs.edit();
		cont = getApplicationContext();
		tf = Typeface.createFromAsset(getAssets(), font);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_authentication);
		try {
			// md is reused for every successful sign-in; digest(byte[]) resets it after each call,
			// so earlier input does not leak into the next hash.
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e3) {
			e3.printStackTrace();
		}
		login = (EditText) findViewById(R.id.login);
		passwd = (EditText) findViewById(R.id.password);
		sign = (Button) findViewById(R.id.cnx);
		sign.setTypeface(tf);
		sign.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// check internet connexion
				if (isNetworkAvailable()) {
					// Each click builds a new task because an AsyncTask instance can execute only
					// once.
					new authentification().execute();
					Log.i("login/pass", ""+login.getText());
				} else {
					Toast.makeText(AuthenticationActivity.this,
							"check your connexion , and Try again",
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.authentication, menu);
		return true;
	}

	/**
	 * Check the internet connection.
	 * 
	 * @return true if the connection is available.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network at all gives null; a network that exists but is not connected also
		// counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * async task implementation
	 * 
	 */
	public class authentification extends AsyncTask<Void, Void, Void> {

		/**
		 * Created with the task, shown in onPreExecute before the request starts, and dismissed in
		 * onPostExecute.
		 */
		ProgressDialog PD = new ProgressDialog(AuthenticationActivity.this);

		public authentification() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();

			// The two fields are sent as form pairs named login and password, and the server's
			// JSON reply is stored in the activity's json field for onPostExecute.
			param.add(new BasicNameValuePair("login", "" + login.getText().toString()));
			param.add(new BasicNameValuePair("password", ""
					+ passwd.getText().toString()));

			// post credentials to the server
			json = JSONParser.makeHttpRequest(url, "POST", param);
			return null;

		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// AlertDialog implementation
			AlertDialog alert = new AlertDialog.Builder(
					AuthenticationActivity.this).create();
			// Dismissing before the branches closes the dialog on success, rejection or an
			// unreadable reply alike.
			PD.dismiss();
			try {
				// check success request
				if (json.getInt("success") == 1) {
					Log.i("authentification", "passe");
					// hash password
					try {
						bytesOfMessage = passwd.getText().toString()
								.getBytes("UTF-8");
						thedigest = md.digest(bytesOfMessage);

						// Store data in Preferences
						ed.putString("passwd", thedigest.toString());
						// The id is stored as id_user, which ProfileActivity reads back. The
						// online value of 1 is the same flag OFONActivity writes.
						ed.putInt("id_user", json.getInt("id"));
						ed.putInt("online",1);
						ed.commit();
						Log.i("ID", ""+json.getInt("id"));

					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// passe to main activity

					Intent in = new Intent(cont, MainActivity.class);
					startActivity(in);
					// Finishing removes the login screen, so Back from MainActivity does not
					// return here.
					finish();
				} else {

					Log.i("authentification", "non passe");
					// Invalid login
					alert.setMessage("Invalid Login/Password");

					alert.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// getInt throws when success or id is missing or not an integer, so such replies
				// are reported as a connection problem rather than bad credentials.
				alert.setMessage("check your connexion , and Try again");
				alert.show();
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();

			PD.setMessage("Loading Data ..");
			PD.show();
		}

	}
}
