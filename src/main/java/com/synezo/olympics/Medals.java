/*
 * Shows a medal table of countries in a pull-to-refresh list, with a banner ad and an action-bar
 * sort toggle. On creation it shows the list last saved as JSON in default shared preferences.
 * Then, if a network is up and at least ten minutes have passed since the last automatic check, it
 * starts GetMedalsTask. That task compares a remote version number with the stored one, and when
 * the remote one is higher it downloads and stores the JSON list, then parses it off the UI
 * thread. onPostExecute swaps the parsed list into medalsList and rebinds a fresh adapter. Tapping
 * a row opens a QuickActionWindow anchored to that row's on-screen bounds.
 */
package com.synezo.olympics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class Medals extends SherlockActivity implements AdapterView.OnItemClickListener 
{
	
	
	// Attributes
	static final String MEDALS_TAG = "MedalsActivity";
	TextView mTextField;
	ListView countriesListView;
	PullToRefreshListView pullListView;
	private CountryAdapter m_adapter;
	/**
	 * Flips on every sort() call to choose which ordering runs next; it starts false, so the first
	 * sort uses CompCountryByRank and then reverses.
	 */
	boolean sortbyName = false;
	/**
	 * Set when a pull gesture starts the download, so onPostExecute knows to close the pull
	 * header; automatic refreshes clear it first.
	 */
	boolean refreshByPull = false;
	boolean DEBUG = false;
	/**
	 * Shared by the adapter, sort() and the click handler; loadStoredList and onPostExecute may
	 * replace it with another list object, and the adapter has to be rebuilt before the new list
	 * is shown.
	 */
	private ArrayList<Country> medalsList  = null;
	private static final boolean TEST_MODE = false;
	/**
	 * Minutes that must pass since the stored time_last_medals before onCreate starts another
	 * automatic download.
	 */
	private static final int MIN_BTWN_UPDATES = 10;
	/**
	 * Id of the action-bar item that calls sort().
	 */
	static final int MENU_SORT = 1;
	AdView adView;
	
	Date countdown;
	CountDownTimer counter;
	long timetogoMillis;

	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean rc = false;

		switch (item.getItemId()) 
		{
		case android.R.id.home:
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and clears the
			// activities above it, instead of stacking a new one.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			rc = true;
			break;

		case MENU_SORT:
			sort();
			rc = true;
			break;

		default:
			rc = super.onOptionsItemSelected(item);
		}

		return rc;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// The id MENU_SORT is what onOptionsItemSelected switches on to call sort().
		menu.add(Menu.NONE, MENU_SORT, Menu.NONE, "Sort").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Window features have to be requested before content is set, so this runs ahead of
		// setContentView; it enables the spinner that GetMedalsTask shows and hides.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medalslist);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		setSupportProgressBarIndeterminateVisibility(false);
        countdown = new Date();
        medalsList = new ArrayList<Country>();
        // Must come before the adapter is created below, because it may replace medalsList and the
        // adapter keeps whichever list it is handed.
        loadStoredList(); //Load stored medal list
		getAdMobAd(); // Load Advertisement
		
		//Pull to Refresh List
		m_adapter = new CountryAdapter(this, R.layout.row, medalsList);
		pullListView = (PullToRefreshListView) findViewById(R.id.listViewMedals);
		countriesListView = pullListView.getRefreshableView();
		countriesListView.setAdapter(m_adapter);
		countriesListView.setOnItemClickListener(this);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				FlurryAgent.logEvent("PullRefresh_Medals");
				if (isOnline())
				{
					refreshByPull = true;
					// The pull header stays open until onPostExecute calls onRefreshComplete.
					new GetMedalsTask().execute();
				}
				else
				{
					// Offline, the header is closed at once, since no task will close it.
					pullListView.onRefreshComplete();
					Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		m_adapter.notifyDataSetChanged(); // Notify ArrayAdapter of changes
		
		//Check for Update
		if (isOnline())
		{
			/*
			 * If the list has been updated recently, don't update it again. If it
			 * has not been updated recently get update and store time of last update
			 */
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			long timeOfLastUpdate = prefs.getLong("time_last_medals", 0);
			// Integer division truncates, so 9 minutes 59 seconds counts as 9 and is skipped,
			// while 25 minutes passes the check; with no stored time the default 0 gives a huge
			// value and a download starts.
			long minutesPassed = ((System.currentTimeMillis() - timeOfLastUpdate)/1000/60);
			if (DEBUG) Log.i(MEDALS_TAG, "Time passed min:"+minutesPassed);
			if (minutesPassed >= MIN_BTWN_UPDATES)
			{
				// The time is saved before the task runs, so the ten-minute wait starts even when
				// the download then fails.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("time_last_medals", System.currentTimeMillis());
				editor.commit();
				
				if (DEBUG) Log.i(MEDALS_TAG, "Online");
				refreshByPull = false;
				new GetMedalsTask().execute();
			} else if (DEBUG) Log.i(MEDALS_TAG, "Not enough time passed");
		}
		else
		{
			if (refreshByPull)
			{
				refreshByPull = false;
				pullListView.onRefreshComplete();
			}
			Toast.makeText(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks Wi-Fi, then mobile, then whichever network is active, and returns true as soon as one
	 * is connected; a null NetworkInfo counts as not connected.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null && netInfo.isConnected()) 
		{
			return true;
		}
		netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (netInfo != null && netInfo.isConnected()) 
		{
			return true;
		}
		netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) 
		{
			return true;
		}
		return false;
	}

	public void sort() 
	{
		// Does nothing on a null or empty list. Sorting works in place, so notifying the adapter
		// is enough because it holds this same list.
		if (medalsList != null && medalsList.size() > 0)
		{
			if (sortbyName) 
			{
				sortbyName = false;
				Collections.sort(medalsList);  // 1 uses the Comparable interface
				m_adapter.notifyDataSetChanged();
			} 
			else 
			{
				sortbyName = true;
				CompCountryByRank comparator = new CompCountryByRank();
				Collections.sort(medalsList, comparator);  // 2 uses the Comparator
				// Reversing puts the element that CompCountryByRank orders last at the top of the
				// list.
				Collections.reverse(medalsList);
				m_adapter.notifyDataSetChanged();
			}
		}
	}

	private void loadStoredList() 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// "NULL" marks that no list has been saved, in which case medalsList stays the empty list
		// made in onCreate.
		String medalsFromPref = prefs.getString("json_medals", "NULL"); //Get medals from preferences

		if (!medalsFromPref.equals("NULL")) 
		{
			//Parse JSON using GSON library
			Gson gson = new Gson(); 
			Type collectionType = new TypeToken<Collection<Country>>() {	}.getType();

			try 
			{
				// On a parse exception the earlier list is kept and the error is only logged.
				medalsList = gson.fromJson(medalsFromPref, collectionType);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Log.i(MEDALS_TAG, "Error in loading stored medals list");
			}
		}
	}

	@Override
	protected void onDestroy() 
	{
		// adView is null when getAdMobAd skipped the ad on old platform levels.
		if (adView != null) adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Pairs with onStartSession in onStart, so each visible period of the activity forms one
		// analytics session.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(false);
	}

	private class CountryAdapter extends ArrayAdapter<Country> 
	{

		/**
		 * The same list object is passed to super, so getView reads from the list the adapter
		 * counts.
		 */
		private ArrayList<Country> items;

		public CountryAdapter(final Context context, final int textViewResourceId, final ArrayList<Country> items) 
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (DEBUG)Log.v("MedalsActivity",""+position);
			View v = convertView;
			// A recycled row is reused and only refilled; a new row is inflated only when none is
			// offered.
			if (v == null) 
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.row, null);
			}
			Country aCountry = items.get(position);
			if (aCountry != null) 
			{
				TextView countryName = (TextView) v.findViewById(R.id.countryName);
				TextView rank = (TextView) v.findViewById(R.id.textViewRank);
				Button btnGold = (Button) v.findViewById(R.id.medalGold);
				Button btnSilver = (Button) v.findViewById(R.id.medalSilver);
				Button btnBronze = (Button) v.findViewById(R.id.medalBronze);

				if (DEBUG)Log.v("MedalsActivity","after findViews");
				// The rank is the row position plus one, padded to two digits: position 0 shows
				// "01." and position 11 shows "12.".
				if (rank != null) rank.setText(new StringBuilder(String.format("%02d",(position+1))).append(".").toString());
				if (countryName != null) countryName.setText(aCountry.getName());
				if (btnGold != null) btnGold.setText(String.valueOf(aCountry.getGold()));
				if (btnSilver != null) btnSilver.setText(String.valueOf(aCountry.getSilver()));
				if (btnBronze != null) btnBronze.setText(String.valueOf(aCountry.getBronze()));
			}

			return v;
		}
	}

	private class GetMedalsTask extends AsyncTask<Void, Integer, String> 
	{
		private ArrayList<Country> downloadedList = null;

		protected void onPreExecute() 
		{
			// 10000 is the top of the window progress scale.
			setSupportProgress(10000);
			setSupportProgressBarIndeterminateVisibility(true);
		}

		protected String doInBackground(Void... arg0) 
		{
			try 
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// The default 0 means that on first run any remote version above zero triggers a
				// download.
				int localVersionMedals = prefs.getInt("local_version_medals", 0);
				
				//Connect to server to get version number
				EasyHttpClient client = new EasyHttpClient();
				// If the response is not a plain integer, Integer.valueOf throws
				// NumberFormatException, and the catch below turns that into an error toast.
				int remoteVersionMedals = Integer.valueOf((client.get("https://medals.example/version.txt.gz")));
				
				if (remoteVersionMedals > localVersionMedals) //Download new list if version has increased
				{            
					//Download new list
					String remoteURL = prefs.getString("results_url", "https://medals.example/results.txt.gz");
					
					String jsonRemoteMedals = client.get(remoteURL);
					
					//Store the new list
					SharedPreferences.Editor editor = prefs.edit();
					// An empty body leaves both the stored version and the list unchanged, so the
					// next check tries again.
					if (!jsonRemoteMedals.equals(""))
					{ 
						//Store version number and medals list if a list was downloaded
						editor.putInt("local_version_medals", remoteVersionMedals);
						editor.putString("json_medals", jsonRemoteMedals);
					}
					editor.commit();
					
					//Parse JSON into Array, keeping the current list if nothing was downloaded
					if (!jsonRemoteMedals.equals(""))
					{
						Gson gson = new Gson();
						Type collectionType = new TypeToken<Collection<Country>>() {	}.getType();
						// medalsList is replaced with this list only in onPostExecute, on the UI
						// thread, where it is also rebound to the view.
						downloadedList = gson.fromJson(jsonRemoteMedals, collectionType);
					}
				}
				else
				{
					// Toasts must be shown on the UI thread, hence runOnUiThread from this
					// background method.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							//Let user know update isn't needed
							Toast.makeText(getApplicationContext(), getString(R.string.no_updates), Toast.LENGTH_SHORT).show();
						}
					});
				}
			} 
			catch (Exception e) 
			{
				Log.e(MEDALS_TAG, "You done goofed");
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						//Let user know it failed
						Toast.makeText(getApplicationContext(), getString(R.string.update_error), Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}

			// onPostExecute ignores this result and reads downloadedList instead.
			return "";
		}

		protected void onProgressUpdate(Integer... progres) 
		{

		}

		protected void onPostExecute(String result) 
		{
			//Update UI with new data
			if (downloadedList != null) medalsList = downloadedList;
			m_adapter = new CountryAdapter(getApplicationContext(), R.layout.row, medalsList);
			countriesListView.setAdapter(m_adapter);
			m_adapter.notifyDataSetChanged();
			setSupportProgressBarIndeterminateVisibility(false);
			if (refreshByPull)
			{
				refreshByPull = false;
				pullListView.onRefreshComplete();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) 
	{ //On click of a country, open quickactionwindow

		// The pull-to-refresh header is row 0, so the country is one row up.
		Country country = medalsList.get(pos - 1);

		//Calculate offset of item view
		int xy[] = new int[2];        
		// Window coordinates plus the view size give the rectangle QuickActionWindow is placed
		// against; for example, a 480x80 row at (0, 200) gives Rect(0, 200, 480, 280).
		v.getLocationInWindow(xy);

		Log.d("C345Assignment1", "x: " + xy[0] + "; y: " + xy[1]);
		Rect offsetViewBounds = new Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());

		// setup the action item click listener    
		final QuickActionWindow qa = new QuickActionWindow(this, v, offsetViewBounds);
		qa.addItem(this.getResources().getDrawable(android.R.drawable.ic_menu_mapmode), 
				R.string.qa_map, 
				new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
			}
		});

		qa.addItem(this.getResources().getDrawable(android.R.drawable.ic_menu_agenda), 
				R.string.qa_feedback, 
				new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// qa is final so that these listeners can close the window they belong to.
				qa.dismiss();  //Close quick action view
			}
		});

		qa.addItem(this.getResources().getDrawable(R.drawable.ic_menu_goto), 
				R.string.qa_wiki, 
				new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				qa.dismiss();
			}
		});

		qa.show();    
	}

	private void getAdMobAd() 
	{
		// Build.VERSION.SDK holds the API level as a string; the ad is created only above
		// BASE_1_1, and otherwise adView stays null.
		if(Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.BASE_1_1) 
		{
			if(DEBUG) Log.v("View Quote", "Show Ads");

			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			LinearLayout layout = (LinearLayout) findViewById(R.id.ad_holderMedals);
			// The banner is added to the holder layout before loadAd, so it has a place on screen
			// when the ad arrives.
			layout.addView(adView);

			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}

	}
}
