/*
 * Displays the signed-in user's profile. onCreate loads two font assets, reads id_user from the
 * null-named private preferences (the sign-in screen writes it; -1 if absent), binds label and
 * value TextViews, and styles labels with one font and values with the other. If a network is
 * available, an AsyncTask posts id_user through JSONParser, stores the reply in json, and then
 * copies its fields into the value views on the main thread. Otherwise a toast is shown and the
 * views keep their layout text.
 */
package com.ralbenor.onduty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import model.JSONParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity {

	// ui elements
	TextView driver, vehicule, lic, vehiculec, mobile, comp;
	/**
	 * The _t views receive server values; their counterparts without the suffix are the labels
	 * beside them.
	 */
	TextView lic_t, vehicule_t, vehiculec_t, mobile_t, comp_t;

	// fonts
	String fontPath = "fonts/Gabo.otf";
	Typeface tf;

	String fontPath2 = "fonts/Bariol_Regular.otf";
	Typeface tf2;

	private int id_user;
	private String url;
	private JSONObject json;
	SharedPreferences mPrefs;

	public ProfileActivity() {
		url = "https://www.app-backend.example/backend/onduty_android/getProfile.aspx";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		tf = Typeface.createFromAsset(getAssets(), fontPath);
		tf2 = Typeface.createFromAsset(getAssets(), fontPath2);
		mPrefs = getSharedPreferences((String) null, MODE_PRIVATE);
		//get user infos
		id_user = mPrefs.getInt("id_user", -1);
		comp = (TextView) findViewById(R.id.Company);
		comp_t = (TextView) findViewById(R.id.company_name);
		driver = (TextView) findViewById(R.id.hellodriver);
		mobile = (TextView) findViewById(R.id.Mobile);
		mobile_t = (TextView) findViewById(R.id.mobile_name);
		vehicule = (TextView) findViewById(R.id.Vehicule);
		vehicule_t = (TextView) findViewById(R.id.vehicule_name);
		vehiculec = (TextView) findViewById(R.id.Vehiculecolor);
		vehiculec_t = (TextView) findViewById(R.id.vehicule_color);
		lic = (TextView) findViewById(R.id.Licence);
		lic_t = (TextView) findViewById(R.id.licence_name);
		// set font
		comp.setTypeface(tf);
		comp_t.setTypeface(tf2);
		
		driver.setTypeface(tf);
		mobile.setTypeface(tf);
		mobile_t.setTypeface(tf2);
		vehicule.setTypeface(tf);
		vehicule_t.setTypeface(tf2);
		vehiculec.setTypeface(tf);
		vehiculec_t.setTypeface(tf2);
		lic.setTypeface(tf);
		lic_t.setTypeface(tf2);
		// check connection
		if(isNetworkAvailable()){
			//load the user profile from the server
			new getProfile().execute();
		}else{
			// Nothing retries later, so the profile stays unloaded until the activity is created
			// again.
			Toast.makeText(ProfileActivity.this, "Check Network connection ", Toast.LENGTH_LONG).show();
		}
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile, menu);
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
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * async task to getProfile info
	 * 
	 * 
	 */
	public class getProfile extends AsyncTask<Void, Void, Void> {

		/**
		 * Shown in onPreExecute and dismissed first thing in onPostExecute, before any reply field
		 * is read.
		 */
		ProgressDialog PD = new ProgressDialog(ProfileActivity.this);

		public getProfile() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			//add id user
			param.add(new BasicNameValuePair("id_user", "" + id_user));
			//post request with "id_user" as parameter
			json = JSONParser.makeHttpRequest(url, "POST", param);
			return null;

		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			PD.dismiss();
			Log.i("resooooooonse",""+json.toString());
			// getString throws at the first missing key, so every view set after that point keeps
			// its earlier text.
			try {
				Log.i("getProfile", json.getString("Firstname"));
				// LastName goes into the greeting view and Firstname into the company value view,
				// matching the keys as the code reads them.
				driver.setText(json.getString("LastName"));
				comp_t.setText(json.getString("Firstname"));
				vehiculec_t.setText(json.getString("Color"));
				lic_t.setText(json.getString("LicensePlate"));
				mobile_t.setText(json.getString("Cell"));
				vehicule_t.setText(json.getString("CarType"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		protected void onPreExecute() {
			super.onPreExecute();

			PD.setMessage("Loading Data ..");
			PD.show();
		}

	}
}
