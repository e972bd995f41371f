/*
 * Draws a circular color picker made of layers. From the outside in, there is a ring in the
 * selected color, a gray ring, a hue wheel whose sweep gradient is whitened toward the middle by a
 * radial gradient, and a white center dot. When the finger lifts inside the wheel, the color is
 * read back from the drawing cache at the touch point and passed to the listener; without a
 * listener the lift is reported as a click. onSizeChanged sets the radius and the radial shader
 * that onDraw uses, and updateColor lets callers set the outer ring color directly.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import idv.zijun.liao.zjlibrary.R;

public final class PaletteView extends CustomView {
    private RectF bounds;
    private int selectedColor = Color.RED;

    /**
     * Stroke width of the rings in pixels. The wheel's radius is radius minus twice this value,
     * for example 100 - 32 = 68 with the default of 16.
     */
    private int borderSize = 16;
    private float radius;
    private Paint colorPaint;
    private Paint fillPaint;
    private Paint borderPaint;
    private SweepGradient sweepShader;
    private RadialGradient radialShader;
    private OnColorSelectListener selectListener;

    public PaletteView(final Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PaletteView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void setOnColorSelectListener(final OnColorSelectListener listener) {
        selectListener = listener;
    }

    private void initAttributes(final Context context, final AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PaletteView);
            borderSize = a.getInt(R.styleable.PaletteView_pv_borderSize, 16);
            a.recycle();
        }

        colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(Color.GRAY);

        colorPaint.setStyle(Paint.Style.STROKE);
        colorPaint.setStrokeWidth(borderSize);

        bounds = new RectF();

        // onTouchEvent reads pixels from this cache, so it has to be enabled.
        setDrawingCacheEnabled(true);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // bounds is still empty here, so the sweep is centered on (0,0), which is where onDraw
        // moves the origin.
        sweepShader = new SweepGradient(bounds.centerX(), bounds.centerY(), UiParams.SPECTRUM, null);
    }

    public void updateColor(final int r, final int g, final int b) {
        selectedColor = Color.rgb(r, g, b);
        invalidate();
    }

    public void updateColor(final int color) {
        selectedColor = color;
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the view's center, so every circle below is drawn around (0,0).
        canvas.translate(width / 2f, height / 2f);

        colorPaint.setColor(selectedColor);
        colorPaint.setAlpha(mEnable ? 255 : 0x60);
        // A stroke is centered on its path, so subtracting half the width keeps the outer ring
        // inside the view edge.
        canvas.drawCircle(0, 0, radius - (borderSize / 2f), colorPaint);

        // The gray ring lies directly inside the color ring, with its path one and a half widths
        // in from the edge.
        canvas.drawCircle(0, 0, radius - (borderSize * 3 / 2f), borderPaint);

        // bounds is centered on the origin, so the centerX/centerY used below are both 0.
        bounds.set(
                -radius + borderSize * 2,
                -radius + borderSize * 2,
                radius - borderSize * 2,
                radius - borderSize * 2
        );

        fillPaint.setShader(sweepShader);
        fillPaint.setAlpha(mEnable ? 255 : 0x60);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius - (borderSize * 2), fillPaint);

        fillPaint.setShader(radialShader);
        // The whitening overlay is drawn only when enabled, so a disabled wheel shows plain hues
        // at reduced alpha.
        if (mEnable) canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius - (borderSize * 2), fillPaint);

        fillPaint.setColor(Color.WHITE);
        fillPaint.setShader(null);
        // The white center dot has a radius of three border widths; when disabled it is drawn at
        // alpha 0xc4.
        fillPaint.setAlpha(mEnable ? 255 : 0xc4);
        canvas.drawCircle(0, 0, borderSize * 3, fillPaint);

        // When disabled, a translucent white disc over the whole view washes every layer out.
        if (!mEnable) {
            fillPaint.setAlpha(0x60);
            canvas.drawCircle(0, 0, radius, fillPaint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!mEnable) return false;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only lifts inside the wheel's radius pick a color. Lifts on the rings or outside are
            // still consumed, because the method returns true, but they change nothing.
            if (getDistance(event.getX(), event.getY()) < (radius - (borderSize * 2))) {
                buildDrawingCache();
                // The color is the pixel as drawn, so it includes the white overlay and the center
                // dot where the finger lands.
                selectedColor = getDrawingCache().getPixel((int) event.getX(), (int) event.getY());

                if (selectListener != null) {
                    selectListener.onSelect(selectedColor);
                } else {
                    performClick();
                }
                invalidate();
            }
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

        // Half the shorter side, so every circle fits within a non-square view.
        radius = Math.min(w, h) / 2f;
        // Centered at (0,0). It fades from opaque white at the center to fully transparent white
        // at the wheel's edge, so hues get paler toward the middle.
        radialShader = new RadialGradient(
                bounds.centerX(),
                bounds.centerY(),
                radius - (borderSize * 2),
                Color.WHITE,
                0x00FFFFFF,
                Shader.TileMode.CLAMP
        );
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For every mode except EXACTLY, including AT_MOST, the size is default_pv_size, even when
        // the parent offers less room.
        int height = (int) getResources().getDimension(R.dimen.default_pv_size);
        int width = (int) getResources().getDimension(R.dimen.default_pv_size);
        final int hMode = MeasureSpec.getMode(heightMeasureSpec);
        final int hSize = MeasureSpec.getSize(heightMeasureSpec);
        final int wMode = MeasureSpec.getMode(widthMeasureSpec);
        final int wSize = MeasureSpec.getSize(widthMeasureSpec);

        if (hMode == MeasureSpec.EXACTLY) height = hSize;

        if (wMode == MeasureSpec.EXACTLY) width = wSize;

        setMeasuredDimension(width, height);
    }

    public interface OnColorSelectListener {
        void onSelect(final int color);
    }
}
