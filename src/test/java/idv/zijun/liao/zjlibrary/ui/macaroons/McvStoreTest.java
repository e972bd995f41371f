/*
 * Robolectric tests for the McvDBHelper event store and the McvEventManager grid cache. Both are
 * singletons fetched through getInstance, so state can carry between tests unless it is closed.
 * The first test runs insert, update, move, delete and read on the database. The second checks
 * that month and week grid cells are kept apart and that cell events come back as a copy.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class McvStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Both singletons are closed after every test so one test's database connection or cached grid
     * does not leak into the next.
     */
    @After
    public void tearDown() {
        McvDBHelper.getInstance(context).closeDatabase();
        McvEventManager.getInstance().close();
    }

    /**
     * Fields are set as given, with no range check, which lets the tests build a day such as 40.
     */
    private static McvDate date(int year, int month, int day) {
        McvDate date = new McvDate();
        date.setYear(year);
        date.setMonth(month);
        date.setDay(day);
        return date;
    }

    @Test
    public void insertUpdateDeleteAndRead() {
        McvDBHelper db = McvDBHelper.getInstance(context);
        // Constructor order, per the assertions below, is color, title, content, complete, type:
        // (1, "a", "x", false, 2) reads back as color 1, type 2.
        long id = db.insert(date(2030, 0, 15), new McvEvent(1, "a", "x", false, 2));
        db.insert(date(2030, 0, 16), new McvEvent(2, "b", "y", true, 3));

        McvEvent read = db.getEvent(2030, 0, 15).get(0);
        assertEquals(id, read.getId());
        assertEquals(List.of(1, 2, "a", "x", false), List.of(read.getColor(), read.getType(), read.getTitle(), read.getContent(), read.isComplete()));

        assertEquals(1, db.update(id, new McvEvent(5, "c", "z", true, 4)));
        read = db.getEvent(2030, 0, 15).get(0);
        assertEquals(List.of(5, 4, "c", "z", true), List.of(read.getColor(), read.getType(), read.getTitle(), read.getContent(), read.isComplete()));

        // Updating with a date moves the row: the old day becomes empty and the test expects day
        // 40 to be stored and read back as given.
        assertEquals(1, db.update(id, date(2031, 1, 40), new McvEvent(6, "d", "w", false, 0)));
        assertTrue(db.getEvent(2030, 0, 15).isEmpty());
        assertEquals("d", db.getEvent(2031, 1, 40).get(0).getTitle());
        // An id with no row yields 0 updated rows rather than an error.
        assertEquals(0, db.update(999, new McvEvent(1, "n", "n", false, 0)));

        assertEquals(2, db.getAll().size());
        assertTrue(db.delete(id));
        // A second delete of the same id returns false because the row is already gone.
        assertFalse(db.delete(id));
        assertEquals(1, db.getAll().size());
        assertEquals("b", db.getAll().get(0).getTitle());
    }

    @Test
    public void eventManagerKeepsBothGridsAndCopiesCellEvents() {
        McvEventManager manager = McvEventManager.getInstance();
        McvDate month = date(2030, 0, 1);
        ArrayList<McvEvent> events = new ArrayList<>();
        events.add(new McvEvent(1, "a", "", false, 0));
        events.add(new McvEvent(2, "b", "", true, 0));
        month.setEvents(events);
        McvDate week = date(2030, 0, 2);
        manager.setDate(McvEventManager.TYPE_MONTH, 6, 17, month);
        manager.setDate(McvEventManager.TYPE_WEEK, 6, 2, week);

        assertSame(month, manager.getDate(McvEventManager.TYPE_MONTH, 6, 17));
        assertSame(week, manager.getDate(McvEventManager.TYPE_WEEK, 6, 2));
        // The same cell in the month grid is null, so the week entry never fills it.
        assertNull(manager.getDate(McvEventManager.TYPE_MONTH, 6, 2));
        assertEquals(2, manager.getEventList(6, 17));
        assertEquals(events, manager.getEvents());
        // Clearing the cell's own list must leave getEvents at size 2, so getEvents is expected to
        // hold a separate copy.
        month.getEvents().clear();
        assertEquals(2, manager.getEvents().size());
    }
}
