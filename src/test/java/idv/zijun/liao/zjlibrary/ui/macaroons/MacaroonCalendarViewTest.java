/*
 * Tests MacaroonCalendarView, whose child 0 is a month grid and child 1 a week strip, laid out 700
 * px square so that each cell is 100 px. Row 0 of pixels holds no days, so y / 100 gives grid rows
 * 1 to 6 and x / 100 gives columns 0 to 6 from Sunday. Taps, sideways swipes, vertical drags and
 * collapse calls all send selections to one listener that records each McvDate. Expected days come
 * either from cell(), which reads the same clock as the view, or from a date fixed with today().
 * Events are stored through the shared McvDBHelper instance, whose database is closed after each
 * test.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import static idv.zijun.liao.zjlibrary.ui.Views.draw;
import static idv.zijun.liao.zjlibrary.ui.Views.finishInflate;
import static idv.zijun.liao.zjlibrary.ui.Views.layout;
import static idv.zijun.liao.zjlibrary.ui.Views.tap;
import static idv.zijun.liao.zjlibrary.ui.Views.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.icu.util.Calendar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Expectations come from the same clock as the view's, so no date is fixed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MacaroonCalendarViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<McvDate> selected = new ArrayList<>();

    @After
    public void tearDown() {
        // The helper comes from getInstance, so it is closed after every test instead of being
        // left open for the next one.
        McvDBHelper.getInstance(context).closeDatabase();
    }

    /** Inflated as from XML and laid out square: 700 px gives 100 px cells. */
    private MacaroonCalendarView inflate() throws Exception {
        // Building with an attribute set and calling finishInflate follows the XML path that adds
        // the children.
        MacaroonCalendarView view = new MacaroonCalendarView(context, Robolectric.buildAttributeSet().build());
        finishInflate(view);
        view.setOnDaySelectListener(selected::add);
        return layout(view, 700, 700);
    }

    private static McvDate last(List<McvDate> dates) {
        return dates.get(dates.size() - 1);
    }

    private static void assertDay(Calendar expected, McvDate date) {
        assertEquals(expected.get(Calendar.YEAR), date.getYear());
        assertEquals(expected.get(Calendar.MONTH), date.getMonth());
        // An McvDate's day is compared with DAY_OF_YEAR, not with the day of the month.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), date.getDay());
    }

    /** The date in grid row (1 to 6) and column of the month that is monthsAhead from today's. */
    private static Calendar cell(int monthsAhead, int row, int column) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthsAhead);
        // This steps back from the 1st to the Sunday that starts row 1, then moves forward by rows
        // and columns. If the 1st is a Wednesday (DAY_OF_WEEK 4), row 1 column 2 gives 1 - 4 + 0 +
        // 2 = -1, the Tuesday before the 1st.
        c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK) + (row - 1) * 7 + column);
        return c;
    }

    @Test
    public void monthViewSelectsTodayThenTappedDays() throws Exception {
        MacaroonCalendarView view = inflate();
        // Inflating selects today once, before any touch.
        assertEquals(1, selected.size());
        assertTrue(selected.get(0).isToday());
        assertDay(Calendar.getInstance(), selected.get(0));

        tap(view, 250, 150);
        assertDay(cell(0, 1, 2), last(selected));
        tap(view, 650, 650);
        assertDay(cell(0, 6, 6), last(selected));
        // y = 50 lies in the row with no days, so this tap adds no selection.
        tap(view, 350, 50);
        assertEquals(3, selected.size());
    }

    @Test
    public void swipesMoveToNextAndPreviousMonths() throws Exception {
        MacaroonCalendarView view = inflate();
        // A leftward swipe moves to the next month. The tap at (350, 350) is row 3, column 3 of
        // that month.
        swipe(view, 350, 600, 400);
        tap(view, 350, 350);
        assertDay(cell(1, 3, 3), last(selected));

        for (int i = 0; i < 2; i++)
            swipe(view, 350, 100, 300);
        tap(view, 350, 350);
        assertDay(cell(-1, 3, 3), last(selected));
    }

    /** Sets the clock that the views read to noon of the given day. */
    private static void today(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 12, 0, 0);
        // Noon keeps the date the same when the time is shifted by a few hours.
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
    }

    private static void swipe(View view, int y, int fromX, int toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        touch(view, MotionEvent.ACTION_MOVE, toX, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
    }

    private static void assertDay(int year, int month, int day, McvDate date) {
        Calendar c = Calendar.getInstance();
        // The time of day stays as it is, which does not matter because only year, month and day
        // of year are compared.
        c.set(year, month, day);
        assertDay(c, date);
    }

    @Test
    public void dragsCollapseAndExpandOncePerDrag() throws Exception {
        MacaroonCalendarView view = inflate();
        View monthView = view.getChildAt(0);
        touch(view, MotionEvent.ACTION_DOWN, 350, 600);
        // An upward drag of 300 px in two moves hides the month grid.
        touch(view, MotionEvent.ACTION_MOVE, 350, 450);
        touch(view, MotionEvent.ACTION_MOVE, 350, 300);
        touch(view, MotionEvent.ACTION_UP, 350, 300);
        assertEquals(View.GONE, monthView.getVisibility());

        touch(view, MotionEvent.ACTION_DOWN, 350, 150);
        // A downward drag from the strip brings the month grid back and hides the week strip.
        touch(view, MotionEvent.ACTION_MOVE, 350, 300);
        touch(view, MotionEvent.ACTION_MOVE, 350, 450);
        touch(view, MotionEvent.ACTION_UP, 350, 450);
        assertEquals(View.VISIBLE, monthView.getVisibility());
        assertEquals(View.GONE, view.getChildAt(1).getVisibility());
        // Each collapse hands the selection to the view it shows.
        assertEquals(3, selected.size());
    }

    @Test
    public void aSwipedMonthMarksItsOwnDays() throws Exception {
        today(2031, Calendar.JANUARY, 31);
        MacaroonCalendarView view = inflate();
        swipe(view, 350, 600, 400);
        tap(view, 350, 350);
        assertDay(2031, Calendar.FEBRUARY, 12, last(selected));
        // Jan 31 is a Friday, so February 2031 starts on a Saturday and its grid begins on Sunday,
        // Jan 26. Row 3, column 3 is 17 days later, Feb 12, which is inside the month.
        assertTrue(last(selected).InMonth());
        tap(view, 50, 150);
        assertDay(2031, Calendar.JANUARY, 26, last(selected));
        // Row 1, column 0 is Jan 26, shown in February's grid but marked as outside the month.
        assertFalse(last(selected).InMonth());
    }

    @Test
    public void assignedDatesOfAnotherYearSwipeToTheirNeighbours() throws Exception {
        today(2031, Calendar.JANUARY, 31);
        MacaroonCalendarView view = inflate();
        swipe(view, 350, 100, 300);
        tap(view, 350, 250);
        // A rightward swipe from January 2031 goes back a year to December 2030, where row 2,
        // column 3 is Dec 11.
        assertDay(2030, Calendar.DECEMBER, 11, last(selected));

        view.collapse();
        // Collapsing shows the week of Dec 11. A leftward swipe at y = 150, on the strip, moves
        // one week on, where column 3 is Dec 18.
        swipe(view, 150, 600, 400);
        tap(view, 350, 150);
        assertDay(2030, Calendar.DECEMBER, 18, last(selected));

        view.collapse();
        // collapse brings back the month grid for December, and a leftward swipe then crosses into
        // January 2031.
        swipe(view, 350, 600, 400);
        tap(view, 350, 350);
        assertDay(2031, Calendar.JANUARY, 15, last(selected));
    }

    @Test
    public void aSundayKeepsItsGridRowWhereWeeksStartOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 2031-01-05 is a Sunday: the second row of January's grid, the first week there.
            today(2031, Calendar.JANUARY, 5);
            MacaroonCalendarView view = inflate();
            view.collapse();
            // The first collapse goes to the week of Jan 5 and the second comes back. The
            // selection is still Jan 5 after both, even with weeks starting on Monday.
            view.collapse();
            assertDay(2031, Calendar.JANUARY, 5, last(selected));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aDragThatAlsoSwipedLeavesTheNextTapATap() throws Exception {
        MacaroonCalendarView view = inflate();
        touch(view, MotionEvent.ACTION_DOWN, 350, 600);
        touch(view, MotionEvent.ACTION_MOVE, 350, 450);
        // The drag goes up 150 px and then 250 px sideways before release, so it is both a
        // vertical drag and a swipe.
        touch(view, MotionEvent.ACTION_MOVE, 100, 450);
        touch(view, MotionEvent.ACTION_UP, 100, 450);
        view.collapse();
        tap(view, 250, 150);
        // After collapse returns to the month grid, the tap at row 1, column 2 must select that
        // day instead of being taken as part of the gesture.
        assertDay(cell(0, 1, 2), last(selected));
    }

    @Test
    public void madeInCodeItCollapsesAndNullListenersClear() {
        // Made in code with no inflation step, and laid out directly.
        MacaroonCalendarView view = layout(new MacaroonCalendarView(context), 700, 700);
        view.setOnDaySelectListener(selected::add);
        view.collapse();
        view.notifyDataSetChanged();
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());
        // Three selections reach the listener by the time collapse and notifyDataSetChanged have
        // run, and the week strip is showing.
        assertEquals(3, selected.size());

        view.setOnDaySelectListener(null);
        ((MacaroonBasicView) view.getChildAt(0)).setOnDaySelectListener(null);
    }

    @Test
    public void monthAndWeekFillTheirBackground() throws Exception {
        MacaroonCalendarView view = inflate();
        // Both children fill their background with the same opaque colour, checked at a corner
        // pixel away from any day.
        assertEquals(0xFF24272E, draw(view.getChildAt(0)).getPixel(2, 2));
        assertEquals(0xFF24272E, draw(view.getChildAt(1)).getPixel(2, 2));
    }

    @Test
    public void collapseSwitchesToTheWeekWithTheSameDayAndBack() throws Exception {
        MacaroonCalendarView view = inflate();
        // (450, 350) is row 3, column 4 of this month.
        tap(view, 450, 350);
        Calendar day = cell(0, 3, 4);
        View monthView = view.getChildAt(0);
        View weekView = view.getChildAt(1);

        view.collapse();
        assertEquals(View.GONE, monthView.getVisibility());
        assertEquals(View.VISIBLE, weekView.getVisibility());
        assertDay(day, last(selected));
        view.notifyDataSetChanged();
        // notifyDataSetChanged sends the selected day to the listener again without changing it.
        assertDay(day, last(selected));

        view.collapse();
        assertEquals(View.VISIBLE, monthView.getVisibility());
        assertEquals(View.GONE, weekView.getVisibility());
        assertDay(day, last(selected));
        // Five selections: today, the tap, the collapse, the notify, and the expand.
        assertEquals(5, selected.size());
    }

    @Test
    public void storedEventsShowInTheirDayAndAsDots() throws Exception {
        Calendar today = Calendar.getInstance();
        McvDate date = new McvDate();
        date.setYear(today.get(Calendar.YEAR));
        date.setMonth(today.get(Calendar.MONTH));
        date.setDay(today.get(Calendar.DAY_OF_YEAR));
        // The event is stored before inflating, so the first selection of today already carries
        // it.
        McvDBHelper.getInstance(context).insert(date, new McvEvent(0xFF00FF00, "Tea", "at five", true, 1));

        MacaroonCalendarView view = inflate();
        List<McvEvent> events = selected.get(0).getEvents();
        assertEquals(1, events.size());
        assertEquals("Tea", events.get(0).getTitle());

        // Today's cell: its weekday's column, its week-of-month row; the dot sits a quarter cell below the centre.
        int x = (today.get(Calendar.DAY_OF_WEEK) - 1) * 100 + 50;
        // For a Wednesday in the third week of the month this gives x = 350, y = 375.
        int y = today.get(Calendar.WEEK_OF_MONTH) * 100 + 75;
        assertEquals(0xFF00FF00, draw(view.getChildAt(0)).getPixel(x, y));

        McvDBHelper.getInstance(context).insert(date, new McvEvent(0xFF0000FF, "Walk", "", false, 0));
        view.notifyDataSetChanged();
        // After a second event is stored, notifyDataSetChanged sends a selection that holds both
        // events.
        assertEquals(2, last(selected).getEvents().size());
    }
}
