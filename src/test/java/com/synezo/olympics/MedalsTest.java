/*
 * Robolectric tests of the medal table screen. Each case seeds the json_medals,
 * local_version_medals and time_last_medals preferences, starts Medals through start(), and reads
 * the shown rows through the list adapter. They cover the first download, the ten-minute check and
 * its toasts, offline starts, pull to refresh, the sort menu, the country actions popup and the Up
 * button.
 */
package com.synezo.olympics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MedalsTest extends Support {
    /**
     * A stored table with one country and no medals, so any row other than Chad shows that new
     * data was loaded.
     */
    private static final String STORED = "[{\"N\":\"Chad\",\"G\":0,\"S\":0,\"B\":0}]";

    private static Medals start() throws Exception {
        Medals activity = Robolectric.buildActivity(Medals.class).setup().get();
        Support.tasks();
        return activity;
    }

    /** The shown row for a country, below the pull header. */
    private static String row(Medals activity, int country, int view) {
        ListView list = activity.countriesListView;
        View row = list.getAdapter().getView(country + 1, null, list);
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void firstStartDownloadsAndShowsTheTable() throws Exception {
        Medals activity = start();
        // Ranks are shown two digits wide with a trailing dot.
        assertEquals("01.", row(activity, 0, R.id.textViewRank));
        assertEquals("United States", row(activity, 0, R.id.countryName));
        assertEquals("46", row(activity, 0, R.id.medalGold));
        assertEquals("29", row(activity, 0, R.id.medalSilver));
        assertEquals("29", row(activity, 0, R.id.medalBronze));
        assertEquals("02.", row(activity, 1, R.id.textViewRank));
        assertEquals("China", row(activity, 1, R.id.countryName));
        // A first download stores the table as JSON and records version 1.
        assertEquals(1, prefs().getInt("local_version_medals", 0));
        assertTrue(prefs().getString("json_medals", "").contains("Great Britain"));
    }

    @Test
    public void checksOnlyAfterTenMinutesAndTellsTheOutcome() throws Exception {
        // Nine minutes since the last check is inside the ten-minute wait: no check runs, no toast
        // shows, and the stored table stays.
        prefs().edit().putString("json_medals", STORED).putInt("local_version_medals", 1)
                .putLong("time_last_medals", System.currentTimeMillis() - 9 * 60000L).commit();
        Medals activity = start();
        assertNull(toast());
        assertEquals("Chad", row(activity, 0, R.id.countryName));

        // At ten minutes a check runs, and against the default server data it ends with the
        // no_updates toast.
        prefs().edit().putLong("time_last_medals", System.currentTimeMillis() - 10 * 60000L).commit();
        start();
        assertEquals(activity.getString(R.string.no_updates), toast());

        // A version file whose text is not a number makes the check fail with update_error and
        // keeps the stored table.
        Support.serve("medals.example/version.txt.gz", Support.gzip("two"));
        prefs().edit().putLong("time_last_medals", 0L).commit();
        activity = start();
        assertEquals(activity.getString(R.string.update_error), toast());
        assertEquals("Chad", row(activity, 0, R.id.countryName));

        // A higher version with an empty results file leaves version 1 and Chad in place, so a
        // failed download doesn't replace the stored data.
        Support.serve("medals.example/results.txt.gz", Support.gzip(""));
        Support.serve("medals.example/version.txt.gz", Support.gzip("2"));
        prefs().edit().putLong("time_last_medals", 0L).commit();
        activity = start();
        assertEquals(1, prefs().getInt("local_version_medals", 0));
        assertEquals("Chad", row(activity, 0, R.id.countryName));
    }

    @Test
    public void offlineSaysSo() throws Exception {
        Support.offline(RuntimeEnvironment.getApplication());
        Medals activity = start();
        assertEquals(activity.getString(R.string.no_internet), toast());
    }

    @Test
    public void pullDownloadsWhateverTheTime() throws Exception {
        // The check time is set to now, so the start itself fetches nothing and only the pull
        // loads the served table.
        prefs().edit().putString("json_medals", STORED).putLong("time_last_medals", System.currentTimeMillis()).commit();
        Medals activity = start();
        Support.pull(activity.pullListView);
        // The refreshing state lasts until the download finishes and is cleared afterwards, and it
        // is also cleared after an offline pull.
        assertTrue(activity.pullListView.isRefreshing());
        Support.tasks();
        assertEquals("United States", row(activity, 0, R.id.countryName));
        assertFalse(activity.pullListView.isRefreshing());

        Support.offline(activity);
        Support.pull(activity.pullListView);
        assertEquals(activity.getString(R.string.no_internet), toast());
        assertFalse(activity.pullListView.isRefreshing());
    }

    @Test
    public void sortAlternatesRankAndName() throws Exception {
        // Denmark has two golds, Austria one gold and a bronze, and Brazil and Chad one gold each.
        // By rank Denmark leads, Austria wins the tie on its bronze, and Brazil comes before Chad
        // by name; the second tap sorts by name and the third goes back to rank.
        prefs().edit().putString("json_medals", "[{\"N\":\"Chad\",\"G\":1,\"S\":0,\"B\":0},{\"N\":\"Brazil\",\"G\":1,\"S\":0,\"B\":0},"
                + "{\"N\":\"Austria\",\"G\":1,\"S\":0,\"B\":1},{\"N\":\"Denmark\",\"G\":2,\"S\":0,\"B\":0}]")
                .putLong("time_last_medals", System.currentTimeMillis()).commit();
        Medals activity = start();
        shadowOf(activity).clickMenuItem(Medals.MENU_SORT);
        assertEquals("Denmark Austria Brazil Chad", names(activity));
        shadowOf(activity).clickMenuItem(Medals.MENU_SORT);
        assertEquals("Austria Brazil Chad Denmark", names(activity));
        shadowOf(activity).clickMenuItem(Medals.MENU_SORT);
        assertEquals("Denmark Austria Brazil Chad", names(activity));
    }

    /**
     * Joins the names of the first four countries with spaces.
     */
    private static String names(Medals activity) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            names.append(i > 0 ? " " : "").append(row(activity, i, R.id.countryName));
        }
        return names.toString();
    }

    @Test
    public void countryTapOpensTheActions() throws Exception {
        Medals activity = start();
        ListView list = activity.countriesListView;
        // The last country, one row below its index because of the pull header.
        View row = list.getAdapter().getView(6, null, list);
        list.performItemClick(row, 6, 6);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        LinearLayout items = (LinearLayout) window.getContentView();
        assertEquals("Map", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals("Wiki", ((TextView) items.getChildAt(2)).getText().toString());
        // Only tapping the second item closes the popup; the Map item leaves it showing.
        items.getChildAt(0).performClick();
        assertTrue(window.isShowing());
        items.getChildAt(1).performClick();
        assertFalse(window.isShowing());
    }

    @Test
    public void homeReturnsToTheHomeScreen() throws Exception {
        Medals activity = start();
        Support.assertUpGoesHome(activity);
    }
}
