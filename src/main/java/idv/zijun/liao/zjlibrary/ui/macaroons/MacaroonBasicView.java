/*
 * Base of the calendar views. It keeps colours, paints, a grid of square cell rectangles, the
 * selected date, the listener and scroll state, and leaves date layout and drawing to subclasses.
 * Each frame fills the background and then calls drawCalendar, and onSizing rebuilds the grid from
 * type and w. Animated scrolling goes through one Scroller: smoothScrollTo starts a 512 ms scroll,
 * and computeScroll applies each step and redraws until it ends. drawIndicator marks a day's
 * events with dots.
 */
package idv.zijun.liao.zjlibrary.ui.macaroons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.icu.util.Calendar;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Scroller;

import androidx.annotation.Nullable;

import idv.zijun.liao.zjlibrary.ui.BasicView;

public abstract class MacaroonBasicView extends BasicView {

    /**
     * Used as the grid's row count in onSizing: 7 rows for a month, 2 for a week.
     */
    public static final int TYPE_MONTH = 7;
    public static final int TYPE_WEEK = 2;

    /**
     * Indexed 0 for Sunday through 6 for Saturday.
     */
    protected final String[] WEEK = new String[] { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
    protected Calendar calendar;

    protected int today;
    protected int year;
    protected int month;
    protected int index;
    protected int week;
    protected int selectX;
    protected int selectY;
    /**
     * Indexed cells[column][row], with 7 columns and type rows.
     */
    protected RectF[][] cells;  // Save calendar cells' position.

    // Calendar Properties
    protected int type;
    protected int backgroundColor;
    protected int highlightColor;
    protected int textColor;
    /**
     * One seventh of w, so cells are square; for example, w 700 gives 100, and a month grid of 7
     * rows is then 700 tall.
     */
    protected float cellSize;

    // Calculation Properties
    protected float fontHeight;
    protected float textBase;
    protected float indicatorSize;
    protected float lastX;
    protected float lastY;
    protected float pointX;
    protected float pointY;
    protected boolean isDragging;
    protected boolean isMoving;

    // Properties for DataBase operations.
    protected McvDate selected;
    protected OnDaySelectListener listener;
    protected McvDBHelper helper;

    // Paint for Drawing
    protected TextPaint textPaint;
    protected Paint indicatorPaint;
    protected Paint selectPaint;
    protected Paint expiredPaint;
    protected Paint.FontMetrics fm;

    protected Scroller scroller;

    public interface OnDaySelectListener {
        void onDaySelect(MacaroonBasicView view, McvDate date);
        void onDragging();
    }

    public MacaroonBasicView(Context context) {
        super(context);
    }

    public MacaroonBasicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // region Animation & Layouting implementations

    @Override
    public void onDrawing(Canvas canvas) {
        canvas.drawColor(this.backgroundColor);
        drawCalendar(canvas);
    }

    protected void smoothScrollTo(int destX, int destY) {
        // 缓慢滚动到指定位置
        int scrollX = destX - this.scroller.getFinalX();
        int scrollY = destY - this.scroller.getFinalY();
        this.startSmoothScroll(scrollX, scrollY);
    }

    private void startSmoothScroll(int dx, int dy) {
        // 缓慢滚动
        this.scroller.startScroll(this.scroller.getFinalX(), this.scroller.getFinalY(), dx, dy, 512);
        // The redraw makes the view call computeScroll, which advances the animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // 先判断mScroller滚动是否完成
        if (this.scroller.computeScrollOffset()) {
            // 这里调用View的scrollTo()完成实际的滚动
            this.scrollTo(this.scroller.getCurrX(), this.scroller.getCurrY());
            // 必须调用该方法，否则不一定能看到滚动效果
            invalidate();
        } else {
            requestLayout();
        }
    }

    @Override
    public void onSizing() {
        this.cells = new RectF[TYPE_MONTH][this.type]; // 7 columns x type rows.
        this.cellSize = this.w / 7f;

        for (int i = 0; i < TYPE_MONTH; ++i) {
            for (int j = 0; j < this.type; ++j) {
                // Cell (i, j) spans i to i+1 cells across and j to j+1 cells down; with cellSize
                // 100, cells[2][1] is (200, 100, 300, 200).
                this.cells[i][j] = new RectF(i * this.cellSize, j * this.cellSize,
                        i * this.cellSize + this.cellSize, j * this.cellSize + this.cellSize);
            }
        }
    }

    public void setOnDaySelectListener(OnDaySelectListener listener) {
        this.listener = listener;
        // A listener set late is told about an existing selection immediately; null clears it.
        if (this.selected != null && listener != null) {
            this.listener.onDaySelect(this, this.selected);
        }
    }

    // endregion

    // region Initialization Methods
    @Override
    public void initPaints() {
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // textColor and highlightColor are read here, so initAttributes must have set them first,
        // or the paints get colour 0.
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(sp2px(12));

        this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorPaint.setColor(this.highlightColor);

        this.expiredPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.expiredPaint.setColor(this.highlightColor);
        this.expiredPaint.setStyle(Paint.Style.STROKE);
        this.expiredPaint.setStrokeWidth(dp2px(1));

        this.fm = this.textPaint.getFontMetrics();
        // top lies above the baseline and is negative, so this is the full line height.
        this.fontHeight = this.fm.bottom - this.fm.top;

        this.selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.selectPaint.setStyle(Paint.Style.STROKE);
        this.selectPaint.setStrokeWidth(dp2px(2));
        this.selectPaint.setColor(Color.parseColor("#AD1457"));

        // smoothScrollTo and computeScroll use this scroller, so they need initPaints to have run.
        this.scroller = new Scroller(getContext());

        this.index = 0;
    }

    @Override
    public void initAttributes(Context context, AttributeSet attributeSet) {
        // Fixed defaults; attributeSet is not read.
        this.backgroundColor = Color.parseColor("#24272e");
        this.highlightColor = Color.parseColor("#3c3c44");
        this.indicatorSize = dp2px(2);
        this.textColor = Color.WHITE;
    }

    // endregion

    protected abstract void initCalendar();

    protected abstract void assign(McvDate selected);

    protected abstract void computeNext();

    protected abstract void moveBack();

    protected abstract void drawCalendar(Canvas canvas);

    /**
     * Dots sit a quarter cell below the cell centre and are spaced three indicatorSize apart; x
     * shifts all of them. Complete events get a filled dot of radius indicatorSize, and other
     * events get an outlined ring of radius dp2px(3)/2, each in the event's colour.
     */
    protected void drawIndicator(Canvas canvas, McvDate date, RectF rect, int x) {

        float offsetX = 0f;
        if (date.getEvents().size() == 2) {
            // Centres the group: with indicatorSize 4, two dots fall at -6 and +6, and three or
            // more at -12, 0 and +12.
            offsetX = -this.indicatorSize * 3 / 2;
        } else if (date.getEvents().size() >= 3) {
            offsetX = -this.indicatorSize * 3;
        }

        // Only the first three events get a dot.
        int limit = date.getEvents().size() > 3 ? 3 : date.getEvents().size();
        for (int i = 0; i < limit; ++i) {
            if (date.getEvents().get(i).isComplete()) {
                // The shared paints keep the last dot's colour after this loop.
                this.indicatorPaint.setColor(date.getEvents().get(i).getColor());
                canvas.drawCircle(rect.centerX() + offsetX + x, rect.centerY() + this.cellSize / 4, this.indicatorSize, this.indicatorPaint);
            } else {
                this.expiredPaint.setColor(date.getEvents().get(i).getColor());
                canvas.drawCircle(rect.centerX() + offsetX + x, rect.centerY() + this.cellSize / 4, dp2px(3) / 2f, this.expiredPaint);
            }
            offsetX += this.indicatorSize * 3;
        }
    }
}
