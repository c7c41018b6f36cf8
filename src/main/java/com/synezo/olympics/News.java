package com.synezo.olympics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows an RSS news list for the chosen country or sport. The feed URL and button labels are kept
 * in SharedPreferences, so a recreated activity reloads the same feed.
 */
public class News extends SherlockActivity implements View.OnClickListener {
	Button spinnerCountry, spinnerSport;
	ArrayAdapter<CharSequence> adapterCountries, adapterSports;
	
	PullToRefreshListView pullListView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * onCreate overwrites this with the saved feed URL, so this value only matters before that.
	 */
	String feedURL = "http://www.nbcolympics.com/rss/general.xml";

	final static String NEWS_TAG = "NewsActivity";
	final static boolean DEBUG = false;

	ItemAdapter itemAdapter = new ItemAdapter();
	/**
	 * Read by the adapter on the UI thread and replaced only in onPostExecute.
	 */
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Filled by loadFeed on the background thread, then handed to messages in onPostExecute.
	 */
	private List<Message> temp_messages = new ArrayList<Message>();

	/**
	 * Set only for loads started by a pull, so onPostExecute ends the pull animation just for
	 * those.
	 */
	boolean refreshByPull = false;
	private static final boolean				TEST_MODE			= false;
	

	/**
	 * Identifies results from SelectCountry in onActivityResult.
	 */
	final static int REQUEST_CODE = 1983;

	AdView adView;

	// HANDLING THE MENU
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			Intent upIntent = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and finishes the activities above it
			// instead of stacking a new copy.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	// CALLED FROM ACTIVITY FOR RESULT. RETRIEVES INFO FROM THE SELECT COUNTRY
	// LIST
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {

			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// A missing extra falls back to 0, which is the top stories feed.
				int countryPosition = data.getIntExtra("position", 0);
				String[] countries = getResources().getStringArray(
						R.array.countries_array);
				// countries_array and countries_values must stay parallel, so one index gives both
				// the label and the code.
				String[] countries_values = getResources().getStringArray(
						R.array.countries_values);
				spinnerCountry.setText(countries[countryPosition]);
				// A country feed replaces any sport feed, so the sport button goes back to its
				// generic label.
				spinnerSport.setText(getString(R.string.sports));
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
						.edit().remove(PreferenceValues.SPORT_SPINNER_SELECTION).commit();

				updateCountrySpinnerSelection(countries[countryPosition]);

				// GIVEN A COUNTRY CODE , GET VALUES FROM THE COUNTRY VALUES
				// ARRAY AND BUILD THE FEEDURL
				if (countryPosition == 0 || countryPosition == 1
						|| countryPosition == 2) {
					// BUILD STANDARD URL -TOP STORIES ETC
					switch (countryPosition) {
					// Positions 0 to 2 pick fixed feeds. Only positions from 3 on read
					// countries_values.
					case 0:
						feedURL = "http://www.nbcolympics.com/rss/topstories.xml";
						break;
					case 1:
						feedURL = "http://www.nbcolympics.com/rss/general.xml";
						break;
					case 2:
						feedURL = "http://www.nbcolympics.com/rss/mostpopular.xml";
						break;
					}

					saveFeedURL(feedURL); // SAVE FEED URL IN CASE ACTIVITY IS
											// DESTROYED
					AsyncRSS asyncRSSTask = new AsyncRSS();
					asyncRSSTask.execute();
				} else
					buildURLFromCountry(countries_values[countryPosition]);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	private DisplayImageOptions options; // UNIVERSAL IMAGE LOADER OPTIONS

	/**
	 * The progress feature is requested before setContentView, because Android throws if it is
	 * requested after content is set. After that this restores the saved feed and labels, wires up
	 * the list, and loads the feed straight away when online.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// INDETERMINATE PROGRESSBAR
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_list);

		// ACTION BAR HOMEKEY NEEDED
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		

	
		// INITIAL PROGRESSBAR HIDDEN
		setSupportProgressBarIndeterminateVisibility(false);

		getAdMobAd();

		// LOAD THE LAST SAVED FEED URL
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// A feed chosen in an earlier session wins over the default.
		feedURL = preferences.getString(PreferenceValues.DEFAULT_FEED_URL_PREF,
				PreferenceValues.DEFAULT_FEED_URL);

		// SPINNER FOR COUNTRIES
		spinnerCountry = (Button) findViewById(R.id.spinnerCountry);
		adapterCountries = ArrayAdapter.createFromResource(this,
				R.array.countries_array,
				android.R.layout.simple_spinner_dropdown_item);

		// DISPLAY LAST SELECTED COUNTRY USING SHAREDPREFERENCES
		String spinnerCountrySelection = preferences.getString(
				PreferenceValues.COUNTRY_SPINNER_SELECTION, "Countries");
		// "Countries" and "Sports" are shown when no earlier choice was saved.
		spinnerCountry.setText(spinnerCountrySelection);
		spinnerCountry.setOnClickListener(this);

		// SPINNER FOR SPORTS
		spinnerSport = (Button) findViewById(R.id.spinnerSport);
		adapterSports = ArrayAdapter.createFromResource(this,
				R.array.sports_array,
				android.R.layout.simple_spinner_dropdown_item);

		// DISPLAY LAST SELECTED SPORT
		String spinnerSportSelection = preferences.getString(
				PreferenceValues.SPORT_SPINNER_SELECTION, "Sports");
		spinnerSport.setText(spinnerSportSelection);
		spinnerSport.setOnClickListener(this);

		// UNIVERSAL IMAGE LOADER SETUP
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.stub_image).cacheInMemory()
				.cacheOnDisc().build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		// INITIALIZE PULL TO REFRESH LISTVIEW
		pullListView = (PullToRefreshListView) findViewById(R.id.listNews);
		ListView listView = pullListView.getRefreshableView();
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The pull-to-refresh list adds its header as row 0, so a clicked position is one past
			// its index in messages.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// CALL THIS FUNCTION WHEN CLICKED ON AN ITEM
				launchStoryInBrowser(position - 1);
			}
		});
		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						FlurryAgent.logEvent("PullRefresh_News");
						// REFRESH CAUSED BY PULLING
						if (isOnline() == true) {
							// Marks this load so that onPostExecute completes the pull.
							refreshByPull = true;
							AsyncRSS asyncRSSTask = new AsyncRSS();
							asyncRSSTask.execute();

						} else // MAKE SURE WE HAVE INTERNET CONNECTION
						{
							// No task runs here to complete the pull, so without this the header
							// keeps spinning.
							pullListView.onRefreshComplete();
							Toast.makeText(getApplicationContext(),
									getString(R.string.no_internet),
									Toast.LENGTH_SHORT).show();

						}
					}
				});

		// LOAD THE FEED RIGHT AWAY TO PROVIDE SOMETHING TO THE USER
		if (isOnline() == true) {
			// A startup load has no pull to complete.
			refreshByPull = false;
			AsyncRSS asyncRSSTask = new AsyncRSS();
			asyncRSSTask.execute();

		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

		}

	}


	// CALL TO THE WEBPAGE PASSED ALONG FROM THE FEED NEWS
	private void launchStoryInBrowser(int positionClicked) {

		String link = messages.get(positionClicked).getLink();

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(browserIntent);
	}

	protected void onStop() {
		// Stops pending image loads for this screen. The Flurry session ends here to pair with
		// onStartSession in onStart.
		imageLoader.stop();

		super.onStop();
		FlurryAgent.onEndSession(News.this);
	}

	/**
	 * Runs on the AsyncTask worker thread. Any failure empties temp_messages, so a failed load
	 * keeps the current list on screen and shows the no-news toast.
	 */
	private void loadFeed() {

		try {

			// ANDROID SAX PARSER
	        FeedParser parser = new AndroidSaxFeedParser( feedURL );

			temp_messages = parser.parse();

		

		} catch (Throwable t) {
			temp_messages = new ArrayList<Message>();
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		FlurryAgent.setLogEnabled(false);

	}

	// UPDATE SHAREDPREFERENCES TO KEEP SPORT LAST SELECTED
	private void updateSportSpinnerSelection(String sport) {
		// initialize SharedPreferences
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// get a SharedPreferences.Editor for storing key-value pairs
		SharedPreferences.Editor editor = preferences.edit();
		// store the key-value pairs
		editor.putString(PreferenceValues.SPORT_SPINNER_SELECTION, sport);
		// save the key-value pairs
		editor.commit();
		Map<String, String> country_selected = new HashMap<String, String>();
		country_selected.put("Chosen Sport", sport);
		FlurryAgent.logEvent("Sport Selected", country_selected);
	}

	// UPDATE SHAREDPREFERENCES TO KEEP COUNTRY LAST SELECTED
	private void updateCountrySpinnerSelection(String country) {
		// initialize SharedPreferences
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// get a SharedPreferences.Editor for storing key-value pairs
		SharedPreferences.Editor editor = preferences.edit();
		// store the key-value pairs
		editor.putString(PreferenceValues.COUNTRY_SPINNER_SELECTION, country);
		// save the key-value pairs
		editor.commit();

		Map<String, String> country_selected = new HashMap<String, String>();
		country_selected.put("Chosen Country", country);
		FlurryAgent.logEvent("Country Selected", country_selected);

	}

	// TRANSMOGRIFY A COUNTRY CODE INTO A FEEDURL
	private void buildURLFromCountry(String countryCode) {

		// Example: code "GBR" gives .../rss/countries/country=gbr/latest.xml. The URL is saved
		// before the load starts.
		feedURL = "http://www.nbcolympics.com/rss/countries/country="
				+ countryCode.toLowerCase() + "/latest.xml";
		saveFeedURL(feedURL);
		AsyncRSS asyncRSSTask = new AsyncRSS();
		asyncRSSTask.execute();

	}

	// TRANSMOGRIFY A SPORT CODE INTO A FEEDURL
	private void buildURLFromSport(String sportCode) {

		// Example: code "Swimming" gives .../rss/sport=swimming/topstories.xml.
		feedURL = "http://www.nbcolympics.com/rss/sport="
				+ sportCode.toLowerCase() + "/topstories.xml";
		saveFeedURL(feedURL);
		AsyncRSS asyncRSSTask = new AsyncRSS();
		asyncRSSTask.execute();

	}

	// AS THE ACTIVITY IS DESTROYED, RETAIN THE VALUE AND PASS IT TO ONCREATE TO
	// LOAD FROM SHAREDPREFERNECES
	private void saveFeedURL(String FeedURL) {
		// initialize SharedPreferences
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// get a SharedPreferences.Editor for storing key-value pairs
		SharedPreferences.Editor editor = preferences.edit();
		// store the key-value pairs
		editor.putString(PreferenceValues.DEFAULT_FEED_URL_PREF, FeedURL);
		// save the key-value pairs
		editor.commit();

	}

	// IMPLEMENTATION OF THE ON-CLICK FUNCTION FOR THE COUNTRY AND SPORTS
	// SPINNERS
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spinnerCountry:
			FlurryAgent.logEvent("CountrySpinner_Clicked");
			

		// GO TO THE SELECTCOUNTRY ACTIVITY
			Intent selectCountryIntent = new Intent(
					getApplicationContext(), SelectCountry.class);
			startActivityForResult(selectCountryIntent, REQUEST_CODE);
			break;

		case R.id.spinnerSport:
			FlurryAgent.logEvent("SportsSpinner_Clicked");
			// which indexes both sports_array and sports_values, so the two arrays must stay
			// parallel.
			new AlertDialog.Builder(News.this)
					.setTitle(getString(R.string.pick_a_sport))
					.setAdapter(adapterSports,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String[] sports = getResources()
											.getStringArray(R.array.sports_array);
									String[] sports_values = getResources()
											.getStringArray(
													R.array.sports_values);
									spinnerSport.setText(sports[which]);
									// A sport feed replaces the country feed, so the country
									// button goes back to its generic label.
									spinnerCountry
											.setText(getString(R.string.countries));
									PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
											.edit().remove(PreferenceValues.COUNTRY_SPINNER_SELECTION).commit();

									updateSportSpinnerSelection(sports[which]);
									buildURLFromSport(sports_values[which]);
									dialog.dismiss();
								}
							}).create().show();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks Wi-Fi, then mobile, then the active network. The first one connected gives true, and
	 * a null NetworkInfo counts as offline.
	 */
	public boolean isOnline() {
		boolean onlineStatus = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (netInfo != null && netInfo.isConnected()) {
			onlineStatus = true;
		} else {
			netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.isConnected()) {
				onlineStatus = true;
			} else {
				netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected()) {
					onlineStatus = true;
				}
			}
		}

		return onlineStatus;
	}

	@Override
	protected void onDestroy() {
		// adView stays null on SDK levels where getAdMobAd adds no banner.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	private void getAdMobAd() {

		int sdkint;
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing.
		sdkint = Integer.parseInt(Build.VERSION.SDK);

		// Instantiate an AdView, set the ad unit ID and AdSize.
		if (sdkint > Build.VERSION_CODES.BASE_1_1) {

			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			LinearLayout adholder = (LinearLayout) findViewById(R.id.ad_holderNews);
			adholder.addView(adView);

			// Initiate a generic request to load it with an ad.
			AdRequest adRequest = new AdRequest();
			adView.loadAd(adRequest);
		}
	}

	// ASYNC TASK TO LOAD RSS FEED
	public class AsyncRSS extends AsyncTask<Void, Void, Void> {

		/**
		 * Shows the indeterminate progress in the action bar while the feed loads.
		 */
		@Override
		protected void onPreExecute() {
			// Set the progress bar value
			News.this.setSupportProgress(Window.PROGRESS_END);

			// Set the indeterminate progress bar to On
			setSupportProgressBarIndeterminateVisibility(true);

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// The network fetch and parse run here, off the UI thread.
			loadFeed();
			return null;
		}

		/**
		 * Runs on the UI thread, so the list swap and adapter notification happen here. An empty
		 * result leaves the current list on screen and shows a toast.
		 */
		@Override
		protected void onPostExecute(Void result) {

			// TEMP MESSAGES HOLDS NEW MESSAGES - MUST MAKE SURE WE HAVE NEW
			// MESSAGES TO ADD
			if (temp_messages.size() > 0) {
				// MESSAGES HOLDS THE CURRENT MESSAGES
				messages = temp_messages;

				// NOTIFY THE ADAPTER TO REDRAW THE LIST
				itemAdapter.notifyDataSetChanged();
			}

			else
				Toast.makeText(getApplicationContext(),
						getString(R.string.no_news_selection),
						Toast.LENGTH_SHORT).show();

			// Set the title to Not refreshing
			setSupportProgressBarIndeterminateVisibility(false);
			// Clearing the flag keeps a later non-pull load from calling onRefreshComplete.
			if (refreshByPull == true) {
				refreshByPull = false;
				pullListView.onRefreshComplete();
			}
		}

	}

	/**
	 * Rows are read straight from messages, so messages must only change on the UI thread,
	 * followed by notifyDataSetChanged.
	 */
	class ItemAdapter extends BaseAdapter {

		public int getCount() {
			return messages.size();
		}

		/**
		 * Returns the position, not the message. Callers index messages themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;

			// Recycled rows reuse the ViewHolder stored in their tag instead of calling
			// findViewById again.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_list_image,
						null);
				holder = new ViewHolder();
				holder.headline = (TextView) view.findViewById(R.id.headline);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.headline.setText(messages.get(position).getTitle().trim());
			holder.text.setText(messages.get(position).getDescription().trim());
			// Loads the enclosure image asynchronously, showing the stub image meanwhile, and
			// caches it in memory and on disc.
			imageLoader.displayImage(messages.get(position).getEnclosure(),
					holder.image, options);
			return view;
		}

		private class ViewHolder {
			public TextView headline;
			public TextView text;
			public ImageView image;
		}
	}
}
