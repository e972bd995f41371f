/*
 * Stacks a month view and a week view that share one selected date, and shows one at a time as
 * type records. Each child stores its selection in selectedDate and forwards it to the outer
 * listener. A drag reported by the child matching type calls collapse, which flips type, assigns
 * the stored date to the view about to show and swaps visibility. notifyDataSetChanged re-assigns
 * only the shown view, and detaching closes the database helper.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class MacaroonCalendarView extends FrameLayout {

    /**
     * Same values as MacaroonBasicView's type constants.
     */
    public static final int TYPE_MONTH = 7;
    public static final int TYPE_WEEK = 2;

    /**
     * Starts as month, matching the week view starting hidden.
     */
    @Type
    private int type = TYPE_MONTH;

    @IntDef({TYPE_MONTH, TYPE_WEEK})
    public @interface Type {}

    public interface OnDaySelectListener {
        void onDaySelect(McvDate date);
    }

    private MacaroonMonthView monthView;
    private MacaroonWeekView weekView;
    private McvDate selectedDate;
    private OnDaySelectListener listener;

    // Database Related Fields
    private McvDBHelper dbHelper;

    /**
     * Both constructors create the child views and the database helper that the methods below
     * rely on. Made in code, no inflation follows, so the children are added here.
     */
    public MacaroonCalendarView(@NonNull Context context) {
        this(context, null);
        this.addView(this.monthView);
        this.addView(this.weekView);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public MacaroonCalendarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Fetched only here and cleared on detach, so a view attached again has no helper.
        this.dbHelper = McvDBHelper.getInstance(getContext());

        // Both children get the same attributes.
        this.monthView = new MacaroonMonthView(context, attrs);
        this.monthView.setOnDaySelectListener(new MacaroonBasicView.OnDaySelectListener() {
            @Override
            public void onDaySelect(MacaroonBasicView view, McvDate date) {
                // Storing the date here lets collapse carry it to the other view.
                selectedDate = date;
                if (listener != null) {
                    listener.onDaySelect(selectedDate);
                }
            }

            @Override
            public void onDragging() {
                // Reported on every move of an upward drag, so only the shown month view collapses.
                if (type == TYPE_MONTH) {
                    collapse();
                }
            }
        });

        this.weekView = new MacaroonWeekView(context, attrs);
        this.weekView.setVisibility(View.INVISIBLE);
        this.weekView.setOnDaySelectListener(new MacaroonBasicView.OnDaySelectListener() {
            @Override
            public void onDaySelect(MacaroonBasicView view, McvDate date) {
                selectedDate = date;
                if (listener != null) {
                    listener.onDaySelect(selectedDate);
                }
            }

            @Override
            public void onDragging() {
                // A downward drag on the shown week view brings the month view back.
                if (type == TYPE_WEEK) {
                    collapse();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void notifyDataSetChanged() {
        if (this.type == TYPE_MONTH) {
            // The hidden view is refreshed when collapse shows it.
            this.monthView.assign(this.selectedDate);
        } else {
            this.weekView.assign(this.selectedDate);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public void collapse() {
        if (this.type == TYPE_MONTH) {
            this.type = TYPE_WEEK;
            // The view is assigned the date before it becomes visible.
            this.weekView.assign(this.selectedDate);
        } else {
            this.type = TYPE_MONTH;
            this.monthView.assign(this.selectedDate);
        }
        // GONE, unlike the week view's first INVISIBLE, drops the hidden child from measuring, so
        // the layout sizes to the shown one.
        this.monthView.setVisibility(this.type == TYPE_MONTH ? View.VISIBLE : View.GONE);
        this.weekView.setVisibility(this.type == TYPE_WEEK ? View.VISIBLE : View.GONE);
    }

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.listener = listener;
        // Reports an existing selection to the new listener right away.
        if (this.selectedDate != null && listener != null) {
            this.listener.onDaySelect(this.selectedDate);
        }
    }

    // Override Callback Methods.

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // XML inflation ends here, which is when a view built through the attribute constructor
        // gets its children.
        this.addView(this.monthView);
        this.addView(this.weekView);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.dbHelper != null) {
            this.dbHelper.closeDatabase();
        }
        this.dbHelper = null;
    }
}
