/*
 * Home screen that counts down to a fixed launch moment, shows a banner ad, opens the Schedule,
 * Medals, News, Hackbook and About activities, and shows two photos scraped from an RSS tag feed.
 * onCreate builds the views, calls AppRater.app_launched, runs the update check and restores the
 * last saved photos from private files. onStart starts the countdown timer and analytics session,
 * which onStop cancels and ends. onResume, when online and at least MIN_BTWN_UPDATES minutes after
 * the last refresh, runs AsyncRSS: getRSSFeed fills imageURLS in the background, then getImages
 * downloads the first two and saves them for the next launch.
 */
package com.synezo.olympics;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MainActivity extends SherlockActivity implements View.OnClickListener, ViewSwitcher.ViewFactory {
    public static final boolean DEBUG = false;
    private static final String MAIN_ACTIVITY_TAG = "Main Activity";
    /**
     * Minutes that must pass between photo refreshes, checked in onResume.
     */
    static final int MIN_BTWN_UPDATES = 3;
    private static final boolean TEST_MODE = false;
    AdView adView;
    ArrayAdapter<CharSequence> adapter;
    Button btnFriends;
    Date countdown;
    CountDownTimer counter;
    /**
     * Shared by both download callbacks; each opens it on its own file and closes it before
     * returning.
     */
    FileOutputStream fos;
    /**
     * Null until getRSSFeed first gets a non-null page; it is replaced on the background thread,
     * and getImages reads it only after that work finishes.
     */
    ArrayList<String> imageURLS;
    ImageView imga;
    ImageView imgb;
    String[] items;
    /**
     * Only the value "regular" lets getImages download photos.
     */
    String layoutSize;
    TextSwitcher textSwitch;
    long timetogoMillis;

    /**
     * doInBackground fills imageURLS off the UI thread; onPostExecute then runs getImages on the
     * UI thread, so the list is complete before it is read.
     */
    public class AsyncRSS extends AsyncTask<Void, Void, Void> {
        public AsyncRSS() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity.this.getRSSFeed();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            MainActivity.this.getImages();
        }
    }

    /**
     * Every selection opens About, since About is the only item onCreateOptionsMenu adds; the
     * super call still runs afterwards.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Intent myIntent = new Intent(getApplicationContext(), About.class);
        startActivity(myIntent);
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onResume() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The default 0 makes the first resume see a huge gap and refresh.
        long timeOfLastUpdate = prefs.getLong("time_last_images", 0L);
        long nowMili = System.currentTimeMillis();
        long partUpdate = nowMili - timeOfLastUpdate;
        // Integer division floors to whole minutes: 179,999 ms gives 2 and skips the refresh,
        // while 180,000 ms gives 3 and runs it.
        long minsSinceUpdate = (partUpdate / 1000) / 60;
        if (isOnline() && minsSinceUpdate >= MIN_BTWN_UPDATES) {
            SharedPreferences.Editor editor = prefs.edit();
            // Stored before the fetch starts, so a failing fetch still waits MIN_BTWN_UPDATES
            // minutes before the next try.
            editor.putLong("time_last_images", System.currentTimeMillis());
            editor.commit();
            new AsyncRSS().execute();
        }
        super.onResume();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppRater.app_launched(this);
        // The constructor runs the daily update check itself, so the instance need not be kept.
        new CheckForUpdate(this);
        this.countdown = new Date();
        this.textSwitch = (TextSwitcher) findViewById(R.id.textSwitcher1);
        this.textSwitch.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        this.textSwitch.setInAnimation(in);
        this.textSwitch.setOutAnimation(out);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getSize is absent on older API levels, where calling it throws NoSuchMethodError, so the
        // catch uses the older getWidth and getHeight.
        try {
            display.getSize(size);
            int width = size.x;
            int height = size.y;
        } catch (NoSuchMethodError e) {
            int width = display.getWidth();
            int height = display.getHeight();
        }
        getAdMobAd();
        this.items = new String[]{"One", "Two", "Three"};
        this.adapter = ArrayAdapter.createFromResource(this, R.array.countries_array, android.R.layout.simple_spinner_dropdown_item);
        Button btnSched = (Button) findViewById(R.id.btnSchedule);
        Button btnMedals = (Button) findViewById(R.id.btnMedals);
        Button btnNews = (Button) findViewById(R.id.btnNews);
        this.btnFriends = (Button) findViewById(R.id.btnFriends);
        btnSched.setOnClickListener(this);
        btnMedals.setOnClickListener(this);
        btnNews.setOnClickListener(this);
        this.btnFriends.setOnClickListener(this);
        TextView txt = (TextView) findViewById(R.id.layoutSize);
        // Read from a text view in the inflated layout, so the value depends on which layout
        // variant is in use.
        this.layoutSize = txt.getText().toString();
        this.imga = (ImageView) findViewById(R.id.imageView1);
        this.imgb = (ImageView) findViewById(R.id.imageView2);
        this.imga.setOnClickListener(this);
        this.imgb.setOnClickListener(this);
        // Restores the photos saved by getTwoImages. Both reads share one try, so a missing
        // BITMAP_A also skips BITMAP_B; on a first launch neither file exists.
        try {
            FileInputStream inputA = openFileInput("BITMAP_A");
            this.imga.setImageBitmap(BitmapFactory.decodeStream(inputA));
            inputA.close();
            FileInputStream inputB = openFileInput("BITMAP_B");
            this.imgb.setImageBitmap(BitmapFactory.decodeStream(inputB));
            inputB.close();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Tries Wi-Fi, then mobile, then the active network; true if any is connected.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, hence the null checks
        // before isConnected.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo == null || !wifiInfo.isConnected()) {
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo == null || !mobileInfo.isConnected()) {
                NetworkInfo activeInfo = cm.getActiveNetworkInfo();
                if (activeInfo == null || !activeInfo.isConnected()) {
                    return false;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    private void getImages() {
        // Needs two or more URLs and the "regular" layout; otherwise the views keep the images
        // restored in onCreate.
        if (this.imageURLS != null && this.imageURLS.size() >= 2 && this.layoutSize.equals("regular")) {
            getTwoImages();
        }
    }

    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Starts two independent requests, one per URL, whose callbacks may finish in either order.
     * Each decodes the bytes, shows the bitmap and saves it as PNG under BITMAP_A or BITMAP_B for
     * onCreate to restore. Responses whose type is not PNG or JPEG are rejected by the handler.
     */
    private void getTwoImages() {
        try {
            AsyncHttpClient client1 = new AsyncHttpClient();
            String[] allowedTypes = {"image/png", "image/jpeg"};
            client1.get(this.imageURLS.get(0), new BinaryHttpResponseHandler(allowedTypes) {
                @Override
                public void onSuccess(byte[] imageData) {
                    if (imageData != null) {
                        Bitmap btmImg = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        MainActivity.this.imga.setImageBitmap(btmImg);
                        try {
                            // MODE_PRIVATE replaces the previously saved file.
                            MainActivity.this.fos = MainActivity.this.openFileOutput("BITMAP_A", MODE_PRIVATE);
                            btmImg.compress(Bitmap.CompressFormat.PNG, 100, MainActivity.this.fos);
                            MainActivity.this.fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
            AsyncHttpClient client2 = new AsyncHttpClient();
            client2.get(this.imageURLS.get(1), new BinaryHttpResponseHandler(allowedTypes) {
                @Override
                public void onSuccess(byte[] imageData) {
                    if (imageData != null) {
                        Bitmap btmImg = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        MainActivity.this.imgb.setImageBitmap(btmImg);
                        try {
                            // As with BITMAP_A, the file is replaced on each success.
                            MainActivity.this.fos = MainActivity.this.openFileOutput("BITMAP_B", MODE_PRIVATE);
                            btmImg.compress(Bitmap.CompressFormat.PNG, 100, MainActivity.this.fos);
                            MainActivity.this.fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e2) {
            Log.i("Main Activity", "Problem getting 2 images");
            e2.printStackTrace();
        }
    }

    /**
     * Runs on AsyncRSS's background thread. Each pass finds the next `img src="`, then the first
     * "width=" after it, and takes the three characters after `width="`. For `img src="U"
     * width="306"` that slice is 306, and the URL slice ends two characters before "width=",
     * dropping the `" ` to give U. Cutting the text at "width=" makes the next pass find the
     * following image. If no later "width=" exists, indexOf gives -1, the substring throws, and
     * the catch keeps the URLs gathered so far.
     */
    private void getRSSFeed() {
        try {
            int i = 0;
            String url = "http://web.stagram.com/rss/tag/olympics2012/";
            EasyHttpClient eClient = new EasyHttpClient();
            String htmlResult = eClient.get(url);
            if (htmlResult != null) {
                this.imageURLS = new ArrayList<>();
                String imgText = "img src=\"";
                String afterImg = "width=";
                // Collect only the 306px wide images, scanning at most 201 entries
                while (htmlResult.contains(imgText) && i <= 200) {
                    i++;
                    int firstImg = htmlResult.indexOf(imgText);
                    int afterImgIndex = htmlResult.indexOf(afterImg, firstImg);
                    String sizeText = htmlResult.substring(afterImg.length() + afterImgIndex + 1, afterImgIndex + afterImg.length() + 4);
                    if (sizeText.equalsIgnoreCase("306")) {
                        this.imageURLS.add(htmlResult.substring(firstImg + imgText.length(), afterImgIndex - 2));
                    }
                    htmlResult = htmlResult.substring(afterImgIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetTimeToGo() {
        // Both calendars use the London zone, so the launch moment stays fixed whatever the device
        // zone is.
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"));
        GregorianCalendar launch = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"));
        // Calendar months are zero-based, so 6 is the seventh month; this set leaves seconds and
        // milliseconds as taken from the current time.
        launch.set(2012, 6, 27, 21, 0);
        boolean olympicsAreHere = c.after(launch);
        // Once launch has passed, no timer is made and counter keeps its earlier value, which may
        // be null.
        if (!olympicsAreHere) {
            this.timetogoMillis = launch.getTimeInMillis() - c.getTimeInMillis();
            this.counter = new CountDownTimer(this.timetogoMillis, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 90,061,000 ms gives 90,061 s, so s=1, m=1501%60=1, h=25%24=1 and
                    // days=1, shown as "1:1:1:1". Fields are not zero-padded, and days wrap at
                    // 100.
                    int second = (int) (millisUntilFinished / 1000);
                    String s = Integer.toString(second % 60);
                    int minute = (int) ((millisUntilFinished / 1000) / 60);
                    String m = Integer.toString(minute % 60);
                    int hour = (int) (((millisUntilFinished / 1000) / 60) / 60);
                    String h = Integer.toString(hour % 24);
                    int days = (int) ((((millisUntilFinished / 1000) / 60) / 60) / 24);
                    String ds = Integer.toString(days % 100);
                    MainActivity.this.textSwitch.setText(ds + ":" + h + ":" + m + ":" + s);
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    @Override
    protected void onStart() {
        resetTimeToGo();
        // The session opened here is closed by onEndSession in onStop.
        FlurryAgent.onStartSession(this, Constants.FLURRY_KEY);
        FlurryAgent.setLogEnabled(false);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // counter is null if onStart never created a timer, so cancel is wrapped; each onStart
        // builds a fresh timer, and this stops the previous one.
        try {
            this.counter.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(this);
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        t.setTextSize(40.0f);
        t.setTypeface(null, Typeface.BOLD);
        return t;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView1:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.stagram.com/tag/olympics2012/"));
                startActivity(browserIntent);
                return;
            case R.id.imageView2:
                Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://web.stagram.com/tag/olympics2012/"));
                startActivity(browserIntent2);
                return;
            case R.id.btnSchedule:
                Intent intentSched = new Intent(getApplicationContext(), Schedule.class);
                startActivity(intentSched);
                return;
            case R.id.btnMedals:
                Intent intentMedals = new Intent(getApplicationContext(), Medals.class);
                startActivity(intentMedals);
                return;
            case R.id.btnNews:
                Intent intentNews = new Intent(getApplicationContext(), News.class);
                startActivity(intentNews);
                return;
            case R.id.btnFriends:
                Intent intentFacebook = new Intent(getApplicationContext(), Hackbook.class);
                startActivity(intentFacebook);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only menu entry; onMenuItemSelected opens About for any selection.
        menu.add("About").setIcon(R.drawable.action_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    private void getAdMobAd() {
        // Build.VERSION.SDK is a string, so it is parsed first. The banner is created only above
        // BASE_1_1; otherwise adView stays null, which onDestroy checks.
        if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.BASE_1_1) {
            this.adView = new AdView(this, AdSize.BANNER, Constants.ADMOB_MEDIATION_KEY);
            LinearLayout layout = (LinearLayout) findViewById(R.id.ad_holderMain);
            layout.addView(this.adView);
            AdRequest request = new AdRequest();
            this.adView.loadAd(request);
        }
    }
}
