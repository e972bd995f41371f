/*
 * Keeps calendar state for the whole process in static fields: a 7 by 18 grid of month cells, a 7
 * by 3 grid of week cells and one shared event list. getInstance allocates these on first use.
 * setDate and getDate pick a grid by the type flag, and getEventList copies one month cell's
 * events into the shared list that getEvents returns.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import androidx.annotation.IntDef;

import java.util.ArrayList;

public class McvEventManager {
    public static final int TYPE_WEEK = 2;
    public static final int TYPE_MONTH = 7;

    private volatile static McvEventManager instance = null;
    private volatile static McvDate[][] monthDates = null;
    private volatile static ArrayList<McvEvent> events = null;
    private volatile static McvDate[][] weekDates = null;

    private McvEventManager() {

    }

    public static McvEventManager getInstance() {
        if (instance == null) {
            synchronized (McvEventManager.class) {
                if (instance == null) {
                    instance = new McvEventManager();
                }
                // The grids and the list are allocated only inside the instance-null branch, so
                // after close the next getInstance rebuilds monthDates.
                if (monthDates == null) {
                    monthDates = new McvDate[7][18];
                }
                if (events == null) {
                    events = new ArrayList<>();
                }
                if (weekDates == null) {
                    weekDates = new McvDate[7][3];
                }
            }
        }
        return instance;
    }

    /**
     * Leaves weekDates allocated and keeps the events list object, emptying it instead of dropping
     * it.
     */
    public void close() {
        synchronized (McvEventManager.class) {
            if (instance != null) {
                instance = null;
            }
            if (monthDates != null) {
                monthDates = null;
            }
            if (events != null) {
                events.clear();
            }
        }
    }

    @IntDef({TYPE_WEEK, TYPE_MONTH})
    public @interface Type {}

    public void setDate(@Type int type, int row, int column, McvDate date) {
        // Any type other than TYPE_MONTH, not only TYPE_WEEK, selects the week grid. Rows run 0 to
        // 6, and columns 0 to 17 for month or 0 to 2 for week; any other index makes the array
        // access throw.
        if (type == TYPE_MONTH) {
            monthDates[row][column] = date;
        } else {
            weekDates[row][column] = date;
        }
    }

    public McvDate getDate(@Type int type, int row, int column) {
        if (type == TYPE_MONTH) {
            return monthDates[row][column];
        } else {
            return weekDates[row][column];
        }
    }

    public ArrayList<McvEvent> getEvents() {
        return events;
    }

    public int getEventList(int row, int column) {
        // Replaces the shared list's contents, so a list got earlier from getEvents changes too;
        // the month cell must have been set first, since an unset slot is null.
        events.clear();
        events.addAll(monthDates[row][column].getEvents());
        return events.size();
    }
}
