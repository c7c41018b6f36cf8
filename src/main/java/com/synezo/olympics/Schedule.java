/*
 * Shows the events for a date picked from the action bar's drop-down list, grouped under sport
 * headers, with start and end times shifted from London time into the device's time zone. onCreate
 * fills the drop-down from dates_array and registers this activity as its listener. Each selection
 * maps the chosen position into dates_values and calls loadEvents, which queries QuotesDbAdapter,
 * clears the table and rebuilds it from the cursor. A banner ad is added on create and destroyed
 * with the activity, and a Flurry session runs from onStart to onStop.
 */
package com.synezo.olympics;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Schedule extends SherlockActivity implements ActionBar.OnNavigationListener{
	AdView adView;
	public final static boolean DEBUG = false;
	private final static String SCHEDULE_TAG="ScheduleActivity";
	private static final boolean TEST_MODE = false;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
            	 Intent intent = new Intent(this, MainActivity.class);
                 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
                 result = true;
                break;
            
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
	@Override
	protected void onDestroy() {
	    // Destroy the AdView.
	    if (adView != null) {
	      adView.destroy();
	    }
	    super.onDestroy();
	  }
	//FLurry Methods
	@Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	@Override
	protected void onStart(){
		super.onStart();
		// The session opened here is closed in onStop, so each visible period of the activity
		// counts as one session.
		FlurryAgent.onStartSession( this,"YOUR_FLURRY_API_KEY");
		FlurryAgent.setLogEnabled(false);
	}
	//end of Flurry methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.scheduletabs);

    	// The entries shown come from dates_array, while onNavigationItemSelected reads the query
    	// value from dates_values at the same index, so both arrays must keep the same order and
    	// length.
    	ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(
    			getSupportActionBar().getThemedContext(), R.array.dates_array, R.layout.sherlock_spinner_item);
    	list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
    	getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
    	getSupportActionBar().setListNavigationCallbacks(list, this);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setHomeButtonEnabled(true);
        getAdMobAd();
    	
    }
    
    /**
     * Rebuilds the table for one date. Each event adds a time row (with a medal icon when
     * flagged), a name row and a round row, and a sport header comes first whenever the sport
     * changes. Events of one sport share a header only if the query returns them next to each
     * other.
     */
    private void loadEvents(String date){
    	QuotesDbAdapter myAdapter = new QuotesDbAdapter(getApplicationContext());
    	myAdapter.open();
		Cursor eventsCursor = myAdapter.getEventsByDate(date);
		// Places the cursor before the first row so that the first moveToNext lands on row zero.
		eventsCursor.moveToPosition(-1);
		
		//get the table
		TableLayout table = (TableLayout) findViewById(R.id.tableLayout1);
		//reset the contents of the table
		table.removeAllViews();
		String sport="";
		
		//Time differences
		TimeZone tz = TimeZone.getDefault();
		long currentTime = System.currentTimeMillis();
		// Offsets are in milliseconds and include daylight saving at the current moment. For
		// example, a device at -4 h and London at +1 h give (-14400000 - 3600000) / 3600000 = -5.
		// Integer division keeps whole hours only, so a +5:30 zone against London at 0 gives 5.
		int edtOffset = tz.getOffset(currentTime);
		int gmtOffset = TimeZone.getTimeZone("Europe/London").getOffset(currentTime);
		int hourDifference = (edtOffset - gmtOffset)/(3600 * 1000);
		
		
		DateFormat TWENTY_FOUR_TF = new SimpleDateFormat("HH:mm");
		Date startTime = new Date();
        Date endTime = new Date();
		while (eventsCursor.moveToNext()){
			
			// Column 3 holds the sport. Because the comparison ignores case, consecutive rows that
			// differ only in letter case share one header. The header is shown uppercased and
			// spans both columns through span = 2.
			if(!sport.equalsIgnoreCase(eventsCursor.getString(3) )){
				sport = eventsCursor.getString(3);
				TextView headertext = new TextView(Schedule.this);
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.span = 2;
				headertext.setLayoutParams(params);
				headertext.setText(sport.toUpperCase());
				TableRow header = new TableRow(Schedule.this);
				header.addView(headertext);
				header.setBackgroundResource(R.drawable.blue_gradient);
				table.addView(header);
			}
			
			TextView time = new TextView(Schedule.this);
			TextView eventName = new TextView(Schedule.this);
			TextView eventRound = new TextView(Schedule.this);
			ImageView medalImage = new ImageView(Schedule.this);
			medalImage.setImageResource(R.drawable.gold_small);
			try {
				Calendar cal = Calendar.getInstance();
				// Columns 5 and 6 hold the start and end times as HH:mm. Parsing gives a time on
				// the epoch day, and adding hourDifference shifts it: 14:30 with -5 becomes 09:30,
				// and 01:00 with -5 wraps back to 20:00.
				startTime = TWENTY_FOUR_TF.parse(eventsCursor.getString(5));
				cal.setTime(startTime);
				cal.add(Calendar.HOUR_OF_DAY, hourDifference);
				startTime = cal.getTime();
				endTime = TWENTY_FOUR_TF.parse(eventsCursor.getString(6));
				cal.setTime(endTime);
				cal.add(Calendar.HOUR_OF_DAY, hourDifference);
				endTime = cal.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Hours are not padded but minutes are, so the result reads like "9:05 - 10:30".
			time.setText((startTime.getHours())+":"+padMinutes(startTime.getMinutes())+" - " +(endTime.getHours())+":"+padMinutes(endTime.getMinutes()));
			time.setBackgroundResource(R.drawable.gree_gradient);
			time.setPadding(0, 0, 5, 0);
			eventName.setText(eventsCursor.getString(1));
			eventName.setPadding(10, 0, 0, 0);
			eventRound.setText(eventsCursor.getString(2));
			eventRound.setPadding(10, 0, 0, 0);

			
			TableRow row = new TableRow(Schedule.this);
			row.setBackgroundResource(R.drawable.gree_gradient);
			
			row.addView(time);
			// Column 7 is the medal flag. Boolean.valueOf gives true only for the text "true" in
			// any case; any other value, including null, leaves the medal image off.
			if(Boolean.valueOf(eventsCursor.getString(7))){
				row.addView(medalImage);
			}
			TableRow rowSub2 = new TableRow(Schedule.this);
			rowSub2.addView(eventName);
			TableRow rowSub = new TableRow(Schedule.this);
			rowSub.addView(eventRound);
			
			table.addView(row);
			table.addView(rowSub2);
			table.addView(rowSub);
			
		}
			
		
		myAdapter.close();
		eventsCursor.close();
    }
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// itemPosition indexes dates_values directly, so a position past the end of that array
		// throws ArrayIndexOutOfBoundsException.
		String[] dates = getResources().getStringArray(R.array.dates_values);
		loadEvents(dates[itemPosition]);
		return true;
	}
	/**
	 * Left-pads single-digit minutes, so 0 to 9 become "00" to "09"; values from 10 to 59 come
	 * back unchanged.
	 */
	private String padMinutes(int minutes){
		if(minutes/10 < 1)
			return("0"+minutes);
		return String.valueOf(minutes);
	}
	  private void getAdMobAd() {
		  // Build.VERSION.SDK holds the API level as a string. The banner is created and added to
		  // ad_holderSchedule only above BASE_1_1 (level 2); otherwise adView stays null.
		  if(Integer.parseInt(android.os.Build.VERSION.SDK) > Build.VERSION_CODES.BASE_1_1){
			
			  // Create the adView.
		    adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		    LinearLayout layout = (LinearLayout)findViewById(R.id.ad_holderSchedule);
		    layout.addView(adView);
		    AdRequest request = new AdRequest();
		    // Initiate a generic request to load it with an ad
		    adView.loadAd(request);
		  }
	  }
}
