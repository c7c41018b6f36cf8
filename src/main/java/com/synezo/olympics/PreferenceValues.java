/*
 * Keys and default values for the SharedPreferences shared by the app's screens. The news screen
 * stores its chosen sport, country and feed URL under these keys.
 */
package com.synezo.olympics;

public class PreferenceValues
{
	public static final String SPORT_SPINNER_SELECTION = "sport_spinner_selection";
	static final String COUNTRY_SPINNER_SELECTION = "country_spinner_selection";	
	/**
	 * Used as the feed URL when nothing is stored yet under DEFAULT_FEED_URL_PREF, for example on
	 * first launch.
	 */
	static final String DEFAULT_FEED_URL = "http://www.nbcolympics.com/rss/general.xml";
	static final String DEFAULT_FEED_URL_PREF = "feed_url";
	
	
	static final String RESULTS_URL_PREFS = "results_url";
	static final String MEDALS_JSON_STRING_PREFS = "json_medals";
	static final String LOCAL_VERSION_MEDALS_PREFS = "local_version_medals";
	static final String LOCAL_RESULTS_VERSION_PREFS = "local_results_version";
	static final String REMOTE_VERSION_MEDALS_URL = "https://stats-cdn.example/version.txt.gz";
	static final String DEFAULT_MEDALS_URL = "https://stats-cdn.example/results.txt.gz";
}
