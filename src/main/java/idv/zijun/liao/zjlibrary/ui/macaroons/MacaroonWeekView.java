/*
 * Week calendar view that keeps three consecutive Sunday-first weeks (previous, shown and next) in
 * a 21-entry array and draws them as three side-by-side pages, each a single row under a weekday
 * header. initCalendar builds them around today and selects today, computeNext rebuilds them for
 * week + index, assign jumps to a given date and sets index to its distance in weeks from today,
 * and moveBack returns to index 0. Entries 7 to 13 are the shown week, and selectX picks one of
 * them as dates[selectX + 7]. A tap selects, a horizontal swipe pages by one week, and a downward
 * drag is reported through onDragging.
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
 * 周型日曆空間，控制type=2<br>
 * 請注意requiresApi，功能需API 24(N)以上<br>
 */
public class MacaroonWeekView extends MacaroonBasicView {
    /**
     * Entries 0–6 are the previous week from Sunday, 7–13 the shown week and 14–20 the next week.
     */
    private McvDate[] dates;

    @RequiresApi(api = Build.VERSION_CODES.N)
    public MacaroonWeekView(Context context) {
        super(context);
        initCalendar();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public MacaroonWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCalendar();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void assign(McvDate date) {
        // now is a second calendar left at today, used only for the week distance.
        Calendar now = Calendar.getInstance();
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, date.getYear());
        calendar.set(Calendar.MONTH, date.getMonth());
        calendar.set(Calendar.WEEK_OF_YEAR, date.getYearWeek());
        calendar.set(Calendar.DAY_OF_YEAR, date.getDay());
        // For the index below: a date whose Sunday is 14 days after this week's Sunday gives 14 /
        // 7 = 2. Both sides are Sundays, so the division is always exact, for negative distances
        // too.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Weeks from today's week, across years: JULIAN_DAY - DAY_OF_WEEK is one value per week.
        index = (calendar.get(Calendar.JULIAN_DAY) - dayOfWeek - now.get(Calendar.JULIAN_DAY) + now.get(Calendar.DAY_OF_WEEK)) / 7;
        selectX = dayOfWeek - 1;
        // DAY_OF_WEEK counts Sunday as 1. Backing up dayOfWeek - 1 days reaches that week's Sunday,
        // and 7 more reach the previous week's Sunday. For a Wednesday (4) that is 10 days back.
        calendar.add(Calendar.DAY_OF_MONTH, (1 - dayOfWeek) - 7);
        dates = new McvDate[21];
        for (int i = 0; i < dates.length; i++) {

            dates[i] = new McvDate();
            dates[i].setDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            dates[i].setDay(calendar.get(Calendar.DAY_OF_YEAR));
            dates[i].setYear(calendar.get(Calendar.YEAR));
            // The check is against today's month and year, not the shown week's, so days outside
            // the current month are greyed.
            dates[i].setInMonth(calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year);
            dates[i].setMonth(calendar.get(Calendar.MONTH));
            dates[i].setIsToday(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == today);
            dates[i].setYearWeek(calendar.get(Calendar.WEEK_OF_YEAR));
            dates[i].setMonthWeek(calendar.get(Calendar.WEEK_OF_MONTH));
            // There is one lookup per entry, so each rebuild makes 21 lookups.
            dates[i].setEvents(helper.getEvent(dates[i].getYear(), dates[i].getMonth(), dates[i].getDay()));

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // lastX is the resting scroll offset, and swipes add finger travel to it.
        lastX = w * index;
        smoothScrollTo(w * index, 0);
        // selectX is the column 0–6, and the + 7 skips the previous week.
        selected = dates[selectX + 7];
        if (listener != null) {
            listener.onDaySelect(this, selected);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void initCalendar() {
        helper = McvDBHelper.getInstance(getContext());
        calendar = Calendar.getInstance();
        // Today's month, day of year, week and year stay fixed as the reference for isToday,
        // InMonth and index.
        month = calendar.get(Calendar.MONTH);//取當月
        today = calendar.get(Calendar.DAY_OF_YEAR);//取當日
        week = calendar.get(Calendar.WEEK_OF_YEAR);//取當周
        year = calendar.get(Calendar.YEAR);//取當年

        dates = new McvDate[21];
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Backs up 7 + (dayOfWeek - 1) days, so today always falls in entries 7–13.
        calendar.add(Calendar.DAY_OF_MONTH, (1 - dayOfWeek) - 7);
        for (int i = 0; i < dates.length; i++) {
            dates[i] = new McvDate();
            dates[i].setDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            dates[i].setDay(calendar.get(Calendar.DAY_OF_YEAR));
            dates[i].setYear(calendar.get(Calendar.YEAR));
            dates[i].setInMonth(calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year);
            dates[i].setMonth(calendar.get(Calendar.MONTH));
            dates[i].setIsToday(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == today);
            dates[i].setYearWeek(calendar.get(Calendar.WEEK_OF_YEAR));
            dates[i].setMonthWeek(calendar.get(Calendar.WEEK_OF_MONTH));
            dates[i].setEvents(helper.getEvent(dates[i].getYear(), dates[i].getMonth(), dates[i].getDay()));
            if (dates[i].isToday()) {
                // Today's entry is in 7–13, so the column is 0–6; selectY 1 is the only date row.
                selectX = i - 7;
                selectY = 1;
                selected = dates[i];
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    protected void drawCalendar(Canvas canvas) {
        int j, k, l;
        // Draws pages index - 1 to index + 1, offset by w per page number. Page i shows entries 7i
        // to 7i + 6, so the middle page shows the shown week.
        int lastBase = index - 1;
        for (int i = 0; i < 3; i++) {
            k = w * lastBase;
            textPaint.setColor(textColor);
            for (l = 0; l < 7; l++) {
                textBase = cells[l][0].bottom - (cells[l][0].height() - fontHeight) / 2.0F - fm.bottom;
                canvas.drawText(WEEK[l], cells[l][0].centerX() + k, textBase, textPaint);
            }
            for (l = 0; l < 7; l++) {
                int daysOfWeek = i * 7 + l;
                // Rows run from 1 to type - 1 under header row 0; with type 2 that is only row 1.
                for (j = 1; j < type; j++) {
                    // The test uses only the column, so every page circles the same weekday.
                    if (type == TYPE_WEEK && l == selectX) {
                        indicatorPaint.setColor(highlightColor);
                        canvas.drawCircle(cells[l][j].centerX() + k, cells[l][j].centerY(), cellSize / 2.0F - indicatorSize * 2.0F, indicatorPaint);
                        canvas.drawCircle(cells[l][j].centerX() + k, cells[l][j].centerY(), cellSize / 2.0F - indicatorSize * 2.0F, selectPaint);
                    }
                    textBase = cells[l][j].bottom - (cells[l][j].height() - fontHeight) / 2.0F - fm.bottom;

                    if (dates[daysOfWeek].InMonth())
                        textPaint.setColor(textColor);
                    else if (!dates[daysOfWeek].InMonth())
                        textPaint.setColor(Color.GRAY);
                    canvas.drawText(dates[daysOfWeek].getDate(), cells[l][j].centerX() + k, textBase, textPaint);
                    // Only entries 7–13, the middle page, get event markers.
                    if (daysOfWeek > 6 && daysOfWeek < 14)
                        if (dates[daysOfWeek].getEvents() != null) {
                            drawIndicator(canvas, dates[daysOfWeek], cells[l][j], k);
                        }
                }
            }
            lastBase++;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void moveBack() {
        // Goes back to today's week with selectX kept, so the same weekday is selected, not
        // necessarily today.
        index = 0;
        computeNext();
        smoothScrollTo(w * index, 0);
        lastX = w * index;
        selected = dates[selectX + 7];
        if (listener != null) {
            listener.onDaySelect(this, selected);
        }
    }

    @Override
    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.listener = listener;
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
            // A reported downward drag ends the gesture with no paging or selection.
            if (isDragging) {
                return;
            } else if (isMoving) {
                // A finger that moved left means the next week and one that moved right means the
                // previous week; the same weekday column stays selected.
                if (pointX > event.getX())
                    index++;
                else
                    index--;
                computeNext();
                smoothScrollTo(w * index, 0);
                lastX = w * index;
                selected = dates[selectX + 7];
                if (listener != null) {
                    listener.onDaySelect(this, selected);
                }
                invalidate();
            } else {
                //單獨功能(單點選擇)
                int _selectY = (int) (event.getY() / cellSize);
                // Row 0 is the header, so only row 1 selects. With cellSize 100, a tap at (420,
                // 150) gives column 4, which is entry 11.
                if (_selectY == 1) {
                    selectX = (int) (event.getX() / cellSize);
                    selected = dates[selectX + 7];
                    if (listener != null) {
                        listener.onDaySelect(this, selected);
                    }
                    invalidate();
                }
            }
            isMoving = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Horizontal travel is tested first, so a diagonal move past one cell pages, with the
            // content following the finger from lastX.
            if (Math.abs(pointX - event.getX()) > cellSize) {
                smoothScrollTo((int) (pointX - event.getX() + lastX), 0);
                isMoving = true;
            } else if (Math.abs(pointY - event.getY()) > cellSize) {//變形(變成月曆，或分割空間)
                if (pointY < event.getY()) {//放大至monthview
                    isDragging = true;
                    if (listener != null) {
                        listener.onDragging();
                    }
                }
            }
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void computeNext() {
        calendar = Calendar.getInstance();
        // index counts weeks from today's week, the same unit that assign computes.
        calendar.set(Calendar.WEEK_OF_YEAR, week + index);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Backs up to the previous week's Sunday, as in assign, so the target week fills entries
        // 7–13.
        calendar.add(Calendar.DAY_OF_MONTH, (1 - dayOfWeek) - 7);
        dates = new McvDate[21];
        for (int i = 0; i < dates.length; i++) {

            dates[i] = new McvDate();
            dates[i].setDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            dates[i].setDay(calendar.get(Calendar.DAY_OF_YEAR));
            dates[i].setYear(calendar.get(Calendar.YEAR));
            dates[i].setInMonth(calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year);
            dates[i].setMonth(calendar.get(Calendar.MONTH));
            dates[i].setIsToday(calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == today);
            dates[i].setYearWeek(calendar.get(Calendar.WEEK_OF_YEAR));
            dates[i].setMonthWeek(calendar.get(Calendar.WEEK_OF_MONTH));
            dates[i].setEvents(helper.getEvent(dates[i].getYear(), dates[i].getMonth(), dates[i].getDay()));

            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        super.initAttributes(context, attrs);
        // Set after the base call, so this value is the one left in place. Drawing uses rows 1 to
        // type - 1.
        type = TYPE_WEEK;
    }

    @Override
    public void initParams(Context context) {
        // initAttributes reads no attribute, so a view made without an AttributeSet gets the same
        // colours and row count through this call.
        initAttributes(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height is two seventh-slices of the smaller side, for the header and the week row. A
        // width of 700 with more height gives 100 × 2 = 200, and 705 also gives 200 because the
        // division truncates first.
        setMeasuredDimension(width, Math.min(width, height) / 7 * 2);
    }
}
