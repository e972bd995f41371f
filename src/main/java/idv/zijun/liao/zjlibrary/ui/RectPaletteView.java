/*
 * A horizontal color slider: a rounded bar filled with a rainbow gradient, plus a white ring thumb
 * that follows the finger between two limits. When the finger lifts, the color under the thumb's
 * center is read from the drawing cache and passed to the listener. onSizeChanged derives the
 * thumb radius, the travel limits and the gradient from the new size, and moves the thumb back to
 * the left end.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

public final class RectPaletteView extends CustomView {
    private RectF bounds;
    private float padding;
    private float minX;
    private float maxX;
    private float thumbX;
    private Paint fillPaint;
    private Paint thumbPaint;
    private OnSlidingListener slideListener;

    public RectPaletteView(final Context context) {
        super(context);
        initPaints();
    }

    public RectPaletteView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public void setOnSlidingListener(final OnSlidingListener listener) {
        slideListener = listener;
    }

    private void initPaints() {
        bounds = new RectF();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(6f);
        thumbPaint.setShadowLayer(4, 0f, 0f, Color.GRAY);
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height makes both ends fully round.
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, fillPaint);
        canvas.drawCircle(thumbX, height / 2f, padding, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // When disabled, every touch is reported as a click and the thumb stays still. When
        // enabled, only moves shift the thumb, so a tap without movement still reports the color
        // where the thumb already is.
        if (mEnable) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                thumbX = event.getX();
                if (thumbX < minX) thumbX = minX;
                if (thumbX > maxX) thumbX = maxX;
                postInvalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                buildDrawingCache();
                if (slideListener != null) {
                    // Reads at the thumb's center, inside the ring, where the bar fill shows
                    // through.
                    slideListener.onSlided(getDrawingCache().getPixel((int) thumbX, height / 2));
                }
            }
        } else {
            performClick();
        }

        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With a height of 48 the thumb radius is 20 and minX is 24; with a width of 300, maxX is
        // 276.
        padding = (h / 2f) - 4;
        minX = padding + 4;
        thumbX = minX;
        maxX = w - padding - 4;

        bounds.set(0, 0, w, h);

        // The gradient runs from (0,0) to (w - 2h/3, padding), and CLAMP holds the last color past
        // that point. LinearGradient requires RAINBOW to have one color per position, seven here.
        fillPaint.setShader(new LinearGradient(
                0,
                0,
                w - (h / 3f * 2),
                padding,
                UiParams.RAINBOW,
                new float[]{0.05f, 0.25f, 0.4f, 0.55f, 0.7f, 0.85f, 1f},
                Shader.TileMode.CLAMP
        ));
    }

    public interface OnSlidingListener {
        void onSlided(final int color);
    }
}
