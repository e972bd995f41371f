/*
 * Draws a horizontal row of evenly spaced short tick lines that slide sideways as the user drags,
 * with a taller centre line that stays fixed. Drags add up into offset, and onDraw wraps that
 * offset within one tick spacing so the row appears to scroll endlessly. With gradient on, the
 * ticks in the outer quarters fade toward the edges. An OnScrollingListener hears when a drag
 * starts, each step with its delta and total offset, and when the gesture ends; without a
 * listener, a release counts as a click.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import idv.zijun.liao.zjlibrary.R;

public final class WheelProgressView extends CustomView {

    private int lineWidth, lineHeight, lineMargin;
    private int lineCount;
    private int lineColor, middleLineColor;
    /**
     * Accumulated scroll in pixels; it grows when the finger moves left and has no bound.
     */
    private float offset;
    private float lastX;
    private Paint paint;
    private boolean gradient;
    /**
     * Makes onScrollStart fire once per gesture, on the first move with a non-zero delta.
     */
    private boolean scrolling;
    private OnScrollingListener scrollingListener;
    private final Rect clipBounds = new Rect();

    public WheelProgressView(Context context) {
        super(context);
        this.init(context, null);
    }

    public WheelProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WheelProgressView);
            lineHeight = (int) array.getDimension(R.styleable.WheelProgressView_line_high,
                    getResources().getDimension(R.dimen.default_wheel_progress_view_line_high));
            lineWidth = (int) array.getDimension(R.styleable.WheelProgressView_line_width,
                    getResources().getDimension(R.dimen.default_wheel_progress_view_line_width));
            lineMargin = (int) array.getDimension(R.styleable.WheelProgressView_line_margin,
                    getResources().getDimension(R.dimen.default_wheel_progress_view_line_margin));
            lineCount = array.getInteger(R.styleable.WheelProgressView_line_count, 32);
            gradient = array.getBoolean(R.styleable.WheelProgressView_line_count, true);
            lineColor = array.getColor(R.styleable.WheelProgressView_line_color, ContextCompat.getColor(getContext(), R.color.default_wheel_progress_view_line_color));
            middleLineColor = array.getColor(R.styleable.WheelProgressView_middle_line_color, ContextCompat.getColor(getContext(), R.color.default_wheel_progress_view_middle_line_color));
            array.recycle();
        } else {
            lineHeight = (int) getResources().getDimension(R.dimen.default_wheel_progress_view_line_high);
            lineWidth = (int) getResources().getDimension(R.dimen.default_wheel_progress_view_line_width);
            lineMargin = (int) getResources().getDimension(R.dimen.default_wheel_progress_view_line_margin);
            lineCount = 32;
            gradient = true;
            lineColor = ContextCompat.getColor(getContext(), R.color.default_wheel_progress_view_line_color);
            middleLineColor = ContextCompat.getColor(getContext(), R.color.default_wheel_progress_view_middle_line_color);
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // perfect lineMargin
        canvas.getClipBounds(clipBounds);
        // On every draw, lineCount ticks are spread evenly over the clip width, replacing any
        // value from attributes or setLineMargin: for 1080 px, 4 px lines and 32 ticks the margin
        // is (1080 - 128) / 33 = 28 in integer division.
        lineMargin = (clipBounds.width() - (lineWidth * lineCount)) / (lineCount + 1);
        // The offset wraps within one pitch: with a pitch of 32, an offset of 70 shifts the ticks
        // 6 px left and -70 shifts them 6 px right, since Java's remainder keeps the sign.
        float perfectOffset = offset % (lineWidth + lineMargin);

        paint.setColor(lineColor);
        for (int i = 0; i < lineCount; i++) {
            if (gradient) {
                int alpha = 255;
                // With 32 ticks a quarter is 8: ticks 0 to 7 ramp alpha from 31 up to 255, ticks
                // above 24 fall from 223 down to 31, and the middle ones stay opaque.
                if (i < lineCount / 4)
                    alpha = (int) ((float) (i + 1) / (lineCount / 4) * 255);
                else if (i > lineCount * 3 / 4)
                    alpha = (int) ((float) (lineCount - i) / (lineCount / 4) * 255);
                paint.setAlpha(alpha);
            }
            // Tick i sits i + 1 pitches from the left edge, so the first is one margin plus one
            // width in, and all ticks shift together by the wrapped offset.
            canvas.drawLine(-perfectOffset + clipBounds.left + (lineWidth + lineMargin) * (i + 1),
                    clipBounds.centerY() - lineHeight / 4f,
                    -perfectOffset + clipBounds.left + (lineWidth + lineMargin) * (i + 1),
                    clipBounds.centerY() + lineHeight / 4f, paint);
        }

        // setColor also resets alpha, so the centre line is opaque whatever alpha the last tick
        // left on the paint.
        paint.setColor(middleLineColor);
        canvas.drawLine(clipBounds.centerX(), clipBounds.centerY() - lineHeight / 2f,
                clipBounds.centerX(), clipBounds.centerY() + lineHeight / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so multi-touch pointer events match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - this.lastX;
                // A zero delta neither starts a scroll nor updates lastX.
                if (deltaX != 0) {
                    if (!scrolling) {
                        scrolling = true;
                        if (this.scrollingListener != null)
                            this.scrollingListener.onScrollStart();
                    }
                    this.scrollBy(event, deltaX);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // With a listener, every up or cancel ends a scroll, even after a tap. Without one,
                // the up is handled as a click.
                if (this.scrollingListener != null) {
                    scrolling = false;
                    this.scrollingListener.onScrollEnd();
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                    performClick();
                break;
        }

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void scrollBy(MotionEvent event, float deltaX) {
        // Dragging right lowers offset, so the listener gets the drag reversed: a 10 px move to
        // the right reports -10.
        this.offset -= deltaX;
        this.postInvalidate();
        this.lastX = event.getX();
        if (this.scrollingListener != null)
            this.scrollingListener.onScroll(-deltaX, this.offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height falls back to the default line height unless the spec is exact; width always
        // takes the spec size, whatever its mode.
        int defaultHeight = (int) getResources().getDimension(R.dimen.default_wheel_progress_view_line_high);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
            heightSize = defaultHeight;

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    /* Setter */

    public void setLineWidth(@IntRange(from = 0) int lineWidth) {
        // The setters only store values and request no redraw, so a change shows at the next draw.
        this.lineWidth = lineWidth;
        paint.setStrokeWidth(lineWidth);
    }

    public void setLineHeight(@IntRange(from = 0) int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineMargin(@IntRange(from = 0) int lineMargin) {
        this.lineMargin = lineMargin;
    }

    public void setLineCount(@IntRange(from = 0) int lineCount) {
        this.lineCount = lineCount;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public void setOnScrollingListener(OnScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    // Listener
    public interface OnScrollingListener {
        void onScroll(float delta, float totalDistance);

        void onScrollStart();

        void onScrollEnd();
    }
}
