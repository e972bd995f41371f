/*
 * Month calendar view that keeps three months of Sunday-first weeks (the previous, shown and next)
 * in one grid and draws them as three side-by-side pages, with the scroll position showing the
 * middle one. initCalendar builds the grid around today and selects today, computeNext rebuilds it
 * for month + index, assign jumps to a given date and sets index, and moveBack returns to index 0.
 * Each cell carries its events from the helper. A tap selects a cell, a horizontal swipe pages by
 * one month, and an upward drag is reported through onDragging.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.icu.util.Calendar;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * 月型日曆控制項，控制type=7<br>
 */
public class MacaroonMonthView extends MacaroonBasicView {
    /**
     * Indexed [column][row], with column 0 always Sunday. Rows 0–5, 6–11 and 12–17 are the weeks
     * of the previous, shown and next month, so screen row r (1–6) of the shown month is row r +
     * 5.
     */
    private McvDate[][] dates;

    @RequiresApi(api = Build.VERSION_CODES.N)
    public MacaroonMonthView(Context context) {
        super(context);
        initCalendar();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public MacaroonMonthView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCalendar();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void initCalendar() {
        helper = McvDBHelper.getInstance(getContext());
        calendar = Calendar.getInstance();
        // Today's month, day of year, week and year stay fixed as the reference for isToday checks
        // and for index, which counts months from this one.
        month = calendar.get(Calendar.MONTH);//取當月
        today = calendar.get(Calendar.DAY_OF_YEAR);//取當日
        week = calendar.get(Calendar.WEEK_OF_YEAR);//取當周
        year = calendar.get(Calendar.YEAR);//取當年
        dates = new McvDate[7][18];//設置陣列大小
        // In January this sets -1, which the lenient calendar resolves to December of the previous
        // year.
        calendar.set(Calendar.MONTH, month - 1);//將月份設為前一月
        for (int i = 0; i < 3; i++) { //取前一月、當月、下一月

            calendar.set(Calendar.DAY_OF_MONTH, 1); //起始於1號
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//以1號取H周幾
            int own = calendar.get(Calendar.MONTH); // Each page marks the days of its own month.
            // DAY_OF_WEEK is 1 for Sunday, so a 1st on a Tuesday (3) backs up 2 days, and column 0
            // is always a Sunday.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek); //減去(dayOfWeek-1)天
            // Six weeks are 42 days, which leaves the calendar 36 to 42 days past the 1st and so
            // always in the following month; the next pass's set to day 1 then reaches that
            // month's 1st.
            for (int j = 0; j < type - 1; j++) { //取T週內日期
                for (int k = 0; k < 7; k++) { //每週7天

                    dates[k][(type - 1) * i + j] = new McvDate();
                    dates[k][(type - 1) * i + j].setDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                    dates[k][(type - 1) * i + j].setDay(calendar.get(Calendar.DAY_OF_YEAR));
                    dates[k][(type - 1) * i + j].setYear(calendar.get(Calendar.YEAR));
                    dates[k][(type - 1) * i + j].setInMonth(calendar.get(Calendar.MONTH) == own);
                    dates[k][(type - 1) * i + j].setMonth(calendar.get(Calendar.MONTH));
                    dates[k][(type - 1) * i + j].setIsToday(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.DAY_OF_YEAR) == today);
                    dates[k][(type - 1) * i + j].setYearWeek(calendar.get(Calendar.WEEK_OF_YEAR));
                    dates[k][(type - 1) * i + j].setMonthWeek(calendar.get(Calendar.WEEK_OF_MONTH));
                    // There is one lookup per cell, so each rebuild makes 7 × 18 = 126 lookups.
                    dates[k][(type - 1) * i + j].setEvents(helper.getEvent(dates[k][(type - 1) * i + j].getYear(), dates[k][(type - 1) * i + j].getMonth(), dates[k][(type - 1) * i + j].getDay()));
                    // Only rows 6–11, the shown month, can select today, not its spill onto the
                    // neighbouring pages. selectY is j + 1 because screen row 0 holds the weekday
                    // names.
                    if (dates[k][(type - 1) * i + j].isToday() && (type - 1) * i + j > 5 && (type - 1) * i + j < 12) { //抓取當日在月曆位置
                        selectX = k;
                        selectY = j + 1;
                        selected = dates[k][(type - 1) * i + j];
                    }
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

            }

        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void computeNext() {
        // Restarts from today, so index counts months from now: with month 10 and index 2 the
        // first page is month 10 + 2 - 1 = 11 and the shown page is the next year's month 0.
        // selectX and selectY are left as they are, so the same cell stays selected.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, month + index - 1);
        dates = new McvDate[7][18];//設置陣列大小
        for (int i = 0; i < 3; i++) { //取前一月、當月、下一月

            calendar.set(Calendar.DAY_OF_MONTH, 1); //起始於1號
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//以1號取H周幾
            int own = calendar.get(Calendar.MONTH); // Each page marks the days of its own month.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek); //減去(dayOfWeek-1)天
            for (int j = 0; j < type - 1; j++) { //取T週內日期
                for (int k = 0; k < 7; k++) { //每週7天

                    dates[k][(type - 1) * i + j] = new McvDate();
                    dates[k][(type - 1) * i + j].setDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                    dates[k][(type - 1) * i + j].setDay(calendar.get(Calendar.DAY_OF_YEAR));
                    dates[k][(type - 1) * i + j].setYear(calendar.get(Calendar.YEAR));
                    dates[k][(type - 1) * i + j].setInMonth(calendar.get(Calendar.MONTH) == own);
                    dates[k][(type - 1) * i + j].setMonth(calendar.get(Calendar.MONTH));
                    dates[k][(type - 1) * i + j].setIsToday(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == today);
                    dates[k][(type - 1) * i + j].setYearWeek(calendar.get(Calendar.WEEK_OF_YEAR));
                    dates[k][(type - 1) * i + j].setMonthWeek(calendar.get(Calendar.WEEK_OF_MONTH));
                    dates[k][(type - 1) * i + j].setEvents(helper.getEvent(dates[k][(type - 1) * i + j].getYear(), dates[k][(type - 1) * i + j].getMonth(), dates[k][(type - 1) * i + j].getDay()));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
    }

    /**
     * Jumps to the month of date and selects it. The column comes from its weekday (Sunday 0) and
     * the row from its place in the Sunday-first grid.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void assign(McvDate date) {
        calendar = Calendar.getInstance();
        // Today in month 2 and a date in month 5 of the next year give 12 + 5 - 2 = 15.
        index = (date.getYear() - year) * 12 + date.getMonth() - month;
        dates = new McvDate[7][18];//設置陣列大小
        calendar.set(Calendar.YEAR, date.getYear());
        calendar.set(Calendar.WEEK_OF_YEAR, date.getYearWeek());
        calendar.set(Calendar.DAY_OF_YEAR, date.getDay());
        // For the 10th falling on a Tuesday, selectX is 2 and the row below is (10 + 5 - 2) / 7 +
        // 1 = 2, since that row starts on Sunday the 8th.
        selectX = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // The grid's row, counted from the row of the 1st with Sunday first, whatever the
        // locale's weeks: the Sunday of this row is DAY_OF_MONTH - 1 - selectX days after the 1st.
        selectY = (calendar.get(Calendar.DAY_OF_MONTH) + 5 - selectX) / 7 + 1;
        // The year was already set to the date's, so the grid becomes the date's previous, own and
        // next month.
        calendar.set(Calendar.MONTH, date.getMonth() - 1);//將月份設為前一月

        for (int i = 0; i < 3; i++) {
            calendar.set(Calendar.DAY_OF_MONTH, 1); //起始於1號
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);//以1號取H周幾
            int own = calendar.get(Calendar.MONTH); // Each page marks the days of its own month.
            calendar.add(Calendar.DAY_OF_MONTH, 1 - dayOfWeek); //減去(dayOfWeek-1)天
            for (int j = 0; j < type - 1; j++) { //取T週內日期
                for (int k = 0; k < 7; k++) { //每周7天

                    dates[k][(type - 1) * i + j] = new McvDate();
                    dates[k][(type - 1) * i + j].setDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                    dates[k][(type - 1) * i + j].setDay(calendar.get(Calendar.DAY_OF_YEAR));
                    dates[k][(type - 1) * i + j].setYear(calendar.get(Calendar.YEAR));
                    dates[k][(type - 1) * i + j].setInMonth(calendar.get(Calendar.MONTH) == own);
                    dates[k][(type - 1) * i + j].setMonth(calendar.get(Calendar.MONTH));
                    dates[k][(type - 1) * i + j].setIsToday(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == today);
                    dates[k][(type - 1) * i + j].setYearWeek(calendar.get(Calendar.WEEK_OF_YEAR));
                    dates[k][(type - 1) * i + j].setMonthWeek(calendar.get(Calendar.WEEK_OF_MONTH));
                    dates[k][(type - 1) * i + j].setEvents(helper.getEvent(dates[k][(type - 1) * i + j].getYear(), dates[k][(type - 1) * i + j].getMonth(), dates[k][(type - 1) * i + j].getDay()));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        // lastX is the resting scroll offset of the shown page, and swipes in onTouching add
        // finger travel to it.
        lastX = w * index;
        smoothScrollTo(w * index, 0);
        // selectY runs 1–6 and the shown month fills rows 6–11, hence the + 5.
        selected = dates[selectX][selectY + 5];
        if (listener != null) {
            listener.onDaySelect(this, selected);
        }

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void moveBack() {
        // Goes back to the current month with the selected cell kept, so the selection is whatever
        // date now sits in that cell, not necessarily today.
        index = 0;
        computeNext();
        lastX = w * index;
        smoothScrollTo(w * index, 0);
        selected = dates[selectX][selectY + 5];
        if (listener != null) {
            listener.onDaySelect(this, selected);
        }
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        // Set after the base call, so this value is the one left in place. Drawing uses screen
        // rows 1 to type - 1 below header row 0.
        type = TYPE_MONTH;
    }

    @Override
    protected void drawCalendar(Canvas canvas) {
        int j, k, l;
        // Draws pages index - 1 to index + 1, each shifted by w per page number so that scrolling
        // to w * index shows the middle one. Page i reads rows from (type - 1) * i onward.
        int lastBase = index - 1;
        for (int i = 0; i < 3; i++) {
            k = w * lastBase;

            textPaint.setColor(textColor);
            for (l = 0; l < 7; l++) {
                // The spare height left by fontHeight is split above and below the text, then
                // fm.bottom is taken off the baseline.
                textBase = cells[l][0].bottom - (cells[l][0].height() - fontHeight) / 2.0F - fm.bottom;
                canvas.drawText(WEEK[l], cells[l][0].centerX() + k, textBase, textPaint);
            }

            for (l = 0; l < 7; l++) {
                for (j = 1; j < type; j++) {
                    int daysOfWeek = (j - 1) + (type - 1) * i;
                    // The test does not use i, so the same cell is circled on all three pages.
                    if (type == TYPE_MONTH && l == selectX && j == selectY) {
                        indicatorPaint.setColor(highlightColor);
                        canvas.drawCircle(cells[l][j].centerX() + k, cells[l][j].centerY(), cellSize / 2.0F - indicatorSize * 2.0F, indicatorPaint);
                        canvas.drawCircle(cells[l][j].centerX() + k, cells[l][j].centerY(), cellSize / 2.0F - indicatorSize * 2.0F, selectPaint);
                    }
                    textBase = cells[l][j].bottom - (cells[l][j].height() - fontHeight) / 2.0F - fm.bottom;

                    if (type == TYPE_MONTH) {
                        if (dates[l][daysOfWeek].InMonth())
                            textPaint.setColor(textColor);
                        else if (!dates[l][daysOfWeek].InMonth())
                            textPaint.setColor(Color.GRAY);

                        canvas.drawText(dates[l][daysOfWeek].getDate(), cells[l][j].centerX() + k, textBase, textPaint);
                        // Only rows 6–11 get event markers, so the neighbouring pages show none.
                        if (daysOfWeek > 5 && daysOfWeek < 12)
                            if (dates[l][daysOfWeek].getEvents() != null) {
                                drawIndicator(canvas, dates[l][daysOfWeek], cells[l][j], k);
                            }
                    }
                }

            }
            lastBase++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height is capped at the width: the view is square when there is room, otherwise it
        // keeps the given height.
        setMeasuredDimension(width, Math.min(width, height));
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onTouching(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            pointX = event.getX();
            pointY = event.getY();
            isDragging = false;
            isMoving = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A reported upward drag ends the gesture with no paging or selection.
            if (isDragging) {
                return;
            } else if (isMoving) {
                // A finger that moved left means the next month, and one that moved right means
                // the previous month.
                if (pointX > event.getX())
                    index++;
                else
                    index--;
                computeNext();
                smoothScrollTo(w * index, 0);
                lastX = w * index;
                selected = dates[selectX][selectY + 5];
                if (listener != null) {
                    listener.onDaySelect(this, selected);
                }
            } else {
                // The screen row comes from the touch height, with row 0 being the header. With
                // cellSize 100, a tap at (250, 130) gives column 2 and row 1, so dates[2][6].
                int _selectY = (int) (event.getY() / cellSize);
                if (_selectY > 0 && _selectY < 7) {
                    selectX = (int) (event.getX() / cellSize);
                    selectY = _selectY;
                    selected = dates[selectX][selectY + 5];
                    if (listener != null) {
                        listener.onDaySelect(this, selected);
                    }
                    invalidate();
                }
            }
            isMoving = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Horizontal travel is tested first, so a diagonal move past one cell pages. The
            // content follows the finger from lastX, scrolling forward as the finger goes left.
            if (Math.abs(pointX - event.getX()) > cellSize) {
                smoothScrollTo((int) (pointX - event.getX() + lastX), 0);
                isMoving = true;
            } else if (Math.abs(pointY - event.getY()) > cellSize) {
                if (pointY > event.getY()) {//縮小monthview
                    isDragging = true;
                    if (listener != null) {
                        listener.onDragging();
                    }
                }
            }
        }
    }

    @Override
    public void initParams(Context context) {
        // initAttributes reads no attribute, so a view made without an AttributeSet gets the same
        // colours and row count through this call.
        initAttributes(context, null);
    }
}
