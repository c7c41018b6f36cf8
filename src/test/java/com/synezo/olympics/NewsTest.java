/*
 * Robolectric tests of the news screen, where starting News loads the saved feed into a
 * pull-to-refresh list. The cases check story rows and taps, picking a country through
 * SelectCountry and a sport through a dialog, remembering those picks, pull reloads, offline and
 * empty results, the Up button, and the parser that FeedParserFactory returns.
 */
package com.synezo.olympics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends Support {
    private static News start() throws Exception {
        News activity = Robolectric.buildActivity(News.class).setup().get();
        Support.tasks();
        return activity;
    }

    /**
     * The rows live in the ListView wrapped by the pull list, so adapter lookups go through
     * getRefreshableView.
     */
    private static ListView list(News activity) {
        return activity.pullListView.getRefreshableView();
    }

    /** A story's row, below the pull header. */
    private static View story(News activity, int index) {
        return list(activity).getAdapter().getView(index + 1, null, list(activity));
    }

    private static String headline(News activity, int index) {
        return ((TextView) story(activity, index).findViewById(R.id.headline)).getText().toString();
    }

    private static String label(News activity, int button) {
        return ((Button) activity.findViewById(button)).getText().toString();
    }

    @Test
    public void listsTheSavedFeedsStories() throws Exception {
        News activity = start();
        assertEquals(2 + 2, list(activity).getAdapter().getCount());
        View row = story(activity, 0);
        assertEquals("Torch arrives in London", ((TextView) row.findViewById(R.id.headline)).getText().toString());
        assertEquals("The flame reaches the Olympic Park.", ((TextView) row.findViewById(R.id.text)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.image);
        // The story image arrives after the row is built, so the test polls until a bitmap 30
        // pixels wide is shown.
        Support.until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Position 1 is the first story after the header; tapping it opens the story's link in a
        // browser view intent.
        list(activity).performItemClick(row, 1, 1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.nbcolympics.com/news/torch-arrives.html", browser.getDataString());
    }

    @Test
    public void aCountryLoadsItsFeedAndIsRemembered() throws Exception {
        News activity = start();
        activity.findViewById(R.id.spinnerCountry).performClick();
        // The country button starts SelectCountry for a result, and that same request is replayed
        // below with the chosen result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SelectCountry select = Robolectric.buildActivity(SelectCountry.class, request.intent).setup().get();
        // This letter button scrolls the list so Germany is the first visible row.
        select.findViewById(R.id.buttongh).performClick();
        Support.idle();
        assertEquals("Germany", select.listOfCountries.getItemAtPosition(select.listOfCountries.getFirstVisiblePosition()));
        // No country starts with W, so its button goes to the top.
        select.findViewById(R.id.buttonwx).performClick();
        Support.idle();
        assertEquals(0, select.listOfCountries.getFirstVisiblePosition());
        // Position 13 is Great Britain, as the label below shows; picking it sets RESULT_OK and
        // finishes the screen.
        select.listOfCountries.performItemClick(null, 13, 13);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Support.tasks();
        assertEquals("Great Britain", label(activity, R.id.spinnerCountry));
        assertEquals("Team GB names its flag bearer", headline(activity, 0));

        // A fresh start shows the same country and feed, so the pick is stored.
        News next = start();
        assertEquals("Great Britain", label(next, R.id.spinnerCountry));
        assertEquals("Team GB names its flag bearer", headline(next, 0));

        // The first three positions are fixed feeds.
        shadowOf(next).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("position", 2));
        Support.tasks();
        assertEquals("Fastest man on the track", headline(next, 0));
        assertEquals("Popular", label(next, R.id.spinnerCountry));
    }

    @Test
    public void aSportLoadsItsFeed() throws Exception {
        News activity = start();
        activity.findViewById(R.id.spinnerSport).performClick();
        // Item 20 of the sport dialog is Swimming. Choosing it sets the country label back to
        // Countries and stores the sport under its preference key.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20);
        Support.tasks();
        assertEquals("Swimming", label(activity, R.id.spinnerSport));
        assertEquals("Countries", label(activity, R.id.spinnerCountry));
        assertEquals("Pool records expected", headline(activity, 0));
        assertEquals("Swimming", prefs().getString(PreferenceValues.SPORT_SPINNER_SELECTION, null));
    }

    @Test
    public void pullReloadsAndOfflineOrEmptySaySo() throws Exception {
        News activity = start();
        // An RSS page whose channel has no items makes the pull show the no_news_selection toast
        // and leaves the earlier stories shown.
        Support.serve("www.nbcolympics.com/rss/general.xml", "<rss version=\"2.0\"><channel></channel></rss>");
        Support.pull(activity.pullListView);
        assertTrue(activity.pullListView.isRefreshing());
        Support.tasks();
        assertEquals(activity.getString(R.string.no_news_selection), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.pullListView.isRefreshing());
        assertEquals("Torch arrives in London", headline(activity, 0));

        Support.offline(activity);
        Support.pull(activity.pullListView);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.pullListView.isRefreshing());
        // Clearing the toast first shows that a plain start while offline also reports no
        // internet.
        ShadowToast.reset();
        start();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeReturnsToTheHomeScreen() throws Exception {
        News activity = start();
        Support.assertUpGoesHome(activity);
    }

    @Test
    public void factoryGivesTheFeedParser() {
        // The default parser's first item supplies both the title and, from its enclosure's url
        // attribute, the image address.
        assertEquals("Opening ceremony tonight", FeedParserFactory.getParser().parse().get(0).getTitle());
        assertEquals("http://web.stagram.com/images/a.png", FeedParserFactory.getParser().parse().get(0).getEnclosure());
        assertNull(FeedParserFactory.getParser(ParserType.DOM));
        // An address with no feed behind it makes the fetch return null, which parse turns into a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> new AndroidSaxFeedParser("http://www.nbcolympics.com/rss/none.xml").parse());
    }
}
