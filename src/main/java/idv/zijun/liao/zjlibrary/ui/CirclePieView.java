package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * 單圈顏色選取: PieColorPicker's outer ring as one slice with no positions. A tap on the circle
 * selects or deselects it, a tap in its centre is reported as a centre tap.
 */
final class CirclePieView extends CustomView {
    /** Band width of the circle and the distance a selected circle reaches out, as in PieColorPicker. */
    private static final int CENTER_RADIUS = 84;
    private static final int HIGHLIGHT = 24;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = UiParams.HUE6[0];
    private boolean selected;
    private boolean off;
    private float outRadius;
    private PieSelectListener listener;

    CirclePieView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(Color.BLACK);
    }

    public void setOnColorSelectListener(PieSelectListener listener) {
        this.listener = listener;
    }

    public void offColor(boolean off) {
        this.off = off;
        invalidate();
    }

    public void cancelHighlight() {
        selected = false;
        invalidate();
        if (listener != null)
            listener.onDismiss();
    }

    /**
     * Recolours the circle while it is selected. With nothing selected this only redraws.
     */
    public void setColor(int color) {
        if (selected)
            this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(width / 2f, height / 2f);
        circlePaint.setColor(off || !mEnable ? Color.GRAY : color);
        float radius = selected ? outRadius - 2 : outRadius - HIGHLIGHT - 2;
        // Only the band is painted, so the centre shows what lies under the view.
        float inner = outRadius - HIGHLIGHT - CENTER_RADIUS;
        circlePaint.setStrokeWidth(radius - inner);
        canvas.drawCircle(0, 0, (radius + inner) / 2, circlePaint);
        canvas.drawCircle(0, 0, radius, strokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float r = getDistance(event.getX(), event.getY());
            if (r < outRadius - HIGHLIGHT - CENTER_RADIUS) {
                if (listener != null)
                    listener.onCenterSelect();
            } else if (r < (selected ? outRadius : outRadius - HIGHLIGHT)) {
                selected = !selected;
                if (listener != null)
                    listener.onPieSelect(0, selected ? "1" : "0", 0);
                invalidate();
            }
            performClick();
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        outRadius = Math.min(w, h) / 2f;
    }

    interface PieSelectListener {
        void onPieSelect(int deviceType, String hexColor, int position);

        void onCenterSelect();

        void onDismiss();
    }
}
