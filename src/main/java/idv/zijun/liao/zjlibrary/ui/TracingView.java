/*
 * Draws the finger's trail as a smoothed white stroke and forwards each stage of the touch to an
 * OnTracingListener. It reports the press point, the delta of each move, and on release either a
 * click or a touch-up, depending on how long the finger stayed down. The path is rebuilt on every
 * press and cleared 400 ms after a release, unless a new press or move has happened by then.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

public class TracingView extends CustomView {

    private Path path;
    private Paint paint;
    float percentage = 1f;
    private int initialState = 0;
    private float lastX, lastY;
    private float deltaX, deltaY;
    private long downTime, upTime;
    private int action;
    private OnTracingListener listener;

    public TracingView(Context context) {
        super(context);
        path = new Path();
        initPaint();
    }

    public TracingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(16);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits; masked actions other than the three handled ones
        // are ignored, but they still overwrite action, which resetPath reads.
        action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                path.reset();
                lastX = event.getX();
                lastY = event.getY();
                path.moveTo(lastX, lastY);
                if (listener != null)
                    listener.onTouchDown(lastX, lastY);
                postInvalidate();
                performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are measured from the previous sample, not from the press point.
                deltaX = event.getX() - lastX;
                deltaY = event.getY() - lastY;
                if (listener != null)
                    listener.onMoving(deltaX, deltaY);
                // The previous sample is the control point and the midpoint to the new sample is
                // the end point, so consecutive segments join smoothly instead of forming corners.
                path.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
                lastX = event.getX();
                lastY = event.getY();
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                upTime = System.currentTimeMillis();
                // A press held under 100 ms counts as a click, whatever distance was moved; its
                // deltas run from the last recorded sample to the release point.
                if (upTime - downTime < 100) { // click
                    deltaX = event.getX() - lastX;
                    deltaY = event.getY() - lastY;
                    if (listener != null)
                        listener.onClick(deltaX, deltaY);
                } else { // up
                    if (listener != null)
                        listener.onTouchUp(lastX, lastY);
                }
                // The Handler binds to the calling thread's looper, which for touch events is the
                // UI thread, so resetPath runs there.
                new Handler().postDelayed(this::resetPath, 400);
                break;
        }
        // Returning true claims the whole gesture, so later move and up events keep arriving.
        return true;
    }

    private void resetPath() {
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) { // current ACTION isn't down or move, so reset path
            path.reset();
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public void setOnTracingListener(OnTracingListener listener) {
        this.listener = listener;
    }

    public interface OnTracingListener {
        void onTouchDown(float x, float y);

        void onMoving(float deltaX, float deltaY);

        void onClick(float deltaX, float deltaY);

        void onTouchUp(float x, float y);
    }
}
