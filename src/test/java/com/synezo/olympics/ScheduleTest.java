/*
 * Robolectric tests for the Schedule screen and for the QuotesDbAdapter queries behind it. setUp
 * pins the JVM-wide default time zone to New York and tearDown puts the previous one back, so the
 * times the screen converts can be predicted. The first two tests build the activity fresh; the
 * third opens the adapter directly on the application context.
 */
package com.synezo.olympics;

import static org.junit.Assert.*;

import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private TimeZone zone;

    @Before
    public void setUp() {
        // The previous default is saved first because TimeZone's default is shared by the whole
        // JVM, and later tests would otherwise run in New York time.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static String text(TableRow row, int child) {
        return ((TextView) row.getChildAt(child)).getText().toString();
    }

    @Test
    public void showsTheChosenDaysEventsInTheDevicesZone() {
        Schedule activity = Robolectric.buildActivity(Schedule.class).setup().get();
        TableLayout table = (TableLayout) activity.findViewById(R.id.tableLayout1);
        // Item 3 is the 28 July page, per the comment below; idle then runs the main-looper work
        // queued by the selection before the table is read.
        activity.getSupportActionBar().setSelectedNavigationItem(3);
        Support.idle();

        // 28 July: Cycling, Shooting, then two Swimming rows under one header.
        assertEquals(3 + 4 * 3, table.getChildCount());
        // Layout: each sport has a header row, then three rows per event (time, name, round), so
        // CYCLING is at 0 with rows 1–3, SHOOTING at 4, SWIMMING at 8 with events at 9–11 and
        // 12–14.
        assertEquals("CYCLING", text((TableRow) table.getChildAt(0), 0));
        assertEquals("Men's Road Race", text((TableRow) table.getChildAt(2), 0));
        assertEquals("Final", text((TableRow) table.getChildAt(3), 0));
        assertEquals("SHOOTING", text((TableRow) table.getChildAt(4), 0));
        assertEquals("SWIMMING", text((TableRow) table.getChildAt(8), 0));
        assertEquals("Heats", text((TableRow) table.getChildAt(11), 0));

        long now = System.currentTimeMillis();
        // Whole-hour gap between the pinned zone and London now: summer gives -14400000 - 3600000
        // = -18000000 ms, so -5 and the expected text "5:00 - 11:15".
        int hours = (TimeZone.getDefault().getOffset(now) - TimeZone.getTimeZone("Europe/London").getOffset(now)) / 3600000;
        assertEquals((10 + hours) + ":00 - " + (16 + hours) + ":15", text((TableRow) table.getChildAt(1), 0));
        // The medal icon only on medal events.
        assertTrue(((TableRow) table.getChildAt(1)).getChildAt(1) instanceof ImageView);
        // Row 9, the first swimming event's time row, has no icon; row 12 has one.
        assertEquals(1, ((TableRow) table.getChildAt(9)).getChildCount());
        assertEquals(2, ((TableRow) table.getChildAt(12)).getChildCount());

        // Another date replaces the table.
        activity.getSupportActionBar().setSelectedNavigationItem(0);
        Support.idle();
        // One header plus 2 × 3 rows; the same TableLayout object now holds 7 children, so the old
        // rows were removed, not appended to.
        assertEquals(1 + 2 * 3, table.getChildCount());
        assertEquals("FOOTBALL", text((TableRow) table.getChildAt(0), 0));
        assertEquals("Women's Football: Great Britain v New Zealand", text((TableRow) table.getChildAt(2), 0));
    }

    @Test
    public void homeReturnsToTheHomeScreen() {
        Schedule activity = Robolectric.buildActivity(Schedule.class).setup().get();
        Support.assertUpGoesHome(activity);
    }

    @Test
    public void adapterWorksOnTheEventsTable() {
        // open() returns the adapter itself, which is why the constructor call can be chained.
        QuotesDbAdapter adapter = new QuotesDbAdapter(RuntimeEnvironment.getApplication()).open();
        assertEquals(42, adapter.getCount());
        assertEquals(42, adapter.getAllQuotes().getCount());
        assertEquals(4, adapter.getEventsByDate("2012-07-28").getCount());
        // The doubled quote is SQL's escape for the apostrophe; the new row shares the 2012-07-28
        // date and raises that day's count from 4 to 5.
        adapter.insertSQLQuote("INSERT INTO events VALUES(100,'Men''s -60 kg','Final','Judo','2012-07-28','16:00','18:00','true')");
        assertEquals(5, adapter.getEventsByDate("2012-07-28").getCount());
        // Dropping comes last because getCount gives 0 afterwards.
        assertTrue(adapter.dropQueryTable());
        assertEquals(0, adapter.getCount());
        adapter.close();
    }
}
