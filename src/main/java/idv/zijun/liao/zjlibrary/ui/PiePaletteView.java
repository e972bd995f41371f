/*
 * Draws a ring of pie slices, each with its own color, around a center disc, and turns taps and
 * drags on it into slice selection and color assignment. Tapping a slice selects it and highlights
 * the view; the center then shows a hue wheel. A tap on that wheel reads the pixel color from the
 * drawing cache, writes it into every selected slice, and reports the selection as a '1'/'0'
 * string through onPaletteSelect. Dragging across slices toggles each one the finger enters, and
 * taps elsewhere dismiss the highlight. setType and onSizeChanged prepare the angles, arrays,
 * bounds and shaders that onDraw relies on.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import idv.zijun.liao.zjlibrary.R;

import java.util.Arrays;

public final class PiePaletteView extends CustomView {
    /**
     * Bit flags combined with OR into highlightType. HIGHLIGHT_LEVEL draws selected slices with
     * the larger borderBounds. HIGHLIGHT_GRAY grays out unselected slices while the view is
     * highlighted.
     */
    public static final int HIGHLIGHT_NULL = 0x00000001;
    public static final int HIGHLIGHT_GRAY = 0x00000002;
    public static final int HIGHLIGHT_LEVEL = 0x00000004;
    private RectF centerBounds;
    private RectF pieBounds;
    private RectF borderBounds;

    /**
     * onDraw starts at -startAngle, half a slice counterclockwise from the top (-90 on the
     * canvas), so slice 0 is centered straight up. With 12 slices the first arc runs from -105 to
     * -75.
     */
    private int startAngle;
    private int sweepAngle;
    /**
     * Half a slice, passed to getAngle; dividing the returned angle by sweepAngle gives the slice
     * index used for touches.
     */
    private float angleOffset;
    // Without attributes the sizes keep the defaults that the attribute path uses.
    private int paletteSize = 128;
    private int pieCount = 12;
    private int[] colors;
    /**
     * One flag per slice. setType recreates this array, which clears every selection.
     */
    private boolean[] selected;
    private boolean highlighted;
    private boolean dragging;

    private float radius;
    private Paint piePaint;
    private Paint highlightPaint;
    private Paint clearPaint;
    private Paint borderPaint;
    private int borderColor = Color.WHITE;
    private int gapSize = 8;
    private int borderSize = 4;

    /**
     * Index of the slice toggled last during a drag, or -1 when none. While the finger stays
     * inside one slice, that slice is not toggled again.
     */
    private int lastIndex;
    private SweepGradient sweepShader;
    private int highlightType = HIGHLIGHT_LEVEL | HIGHLIGHT_GRAY;
    private boolean offColorMode;
    private boolean selectMode = false;
    private Shader radialShader;
    private OnColorSelectListener listener;

    public PiePaletteView(@NonNull final Context context) {
        super(context);
        centerBounds = new RectF();
        pieBounds = new RectF();
        borderBounds = new RectF();
        lastIndex = -1;
        initAttributes(context, null);
    }

    public PiePaletteView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        centerBounds = new RectF();
        pieBounds = new RectF();
        borderBounds = new RectF();
        lastIndex = -1;
        initAttributes(context, attrs);
    }

    @Override
    protected void onDraw(@NonNull final Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(width / 2f, height / 2f);

        RectF bounds;
        float start = -startAngle;
        for (int i = 0; i < pieCount; i++) {
            if (selected[i]) {
                // With HIGHLIGHT_LEVEL set, a selected slice uses borderBounds. Those bounds are
                // inset less than pieBounds, so the slice reaches further out than its neighbours.
                bounds = ((highlightType & HIGHLIGHT_LEVEL) == HIGHLIGHT_LEVEL) ? borderBounds : pieBounds;
                piePaint.setColor(colors[i]);
            } else {
                // Unselected slices turn gray in three cases: while highlighted with
                // HIGHLIGHT_GRAY set, when disabled, or in off-color mode.
                final boolean disableCondition = ((highlighted && ((highlightType & HIGHLIGHT_GRAY) == HIGHLIGHT_GRAY)) || !mEnable || offColorMode);
                piePaint.setColor(disableCondition ? Color.GRAY : colors[i]);
                bounds = pieBounds;
            }
            canvas.drawArc(bounds, start, sweepAngle, true, piePaint);
            // The stroke over the same wedge outlines it. Because useCenter is true, the outline
            // includes both radial edges.
            canvas.drawArc(bounds, start, sweepAngle, true, borderPaint);
            start += sweepAngle;
        }

        // While highlighted, the center shows the hue wheel whitened toward the middle, plus a
        // white dot of radius 64. Otherwise clearPaint erases the center to transparent, which
        // also removes the inner parts of the wedges and leaves a ring.
        if (highlighted) {
            highlightPaint.setShader(sweepShader);
            // The radius is radius - paletteSize + borderSize/2, so the wheel extends under the
            // border circle drawn at radius - paletteSize.
            canvas.drawCircle(centerBounds.centerX(), centerBounds.centerY(), radius - paletteSize + borderSize - (borderSize / 2f), highlightPaint);
            highlightPaint.setShader(radialShader);
            canvas.drawCircle(centerBounds.centerX(), centerBounds.centerY(), radius - paletteSize + borderSize - (borderSize / 2f), highlightPaint);
            highlightPaint.setColor(Color.WHITE);
            highlightPaint.setShader(null);
            canvas.drawCircle(0, 0, 64, highlightPaint);
        } else {
            canvas.drawCircle(0, 0, radius - paletteSize, clearPaint);
        }
        canvas.drawCircle(0, 0, radius - paletteSize, borderPaint);
    }

    public int[] getColors() {
        // Returns a copy, so callers cannot change slice colors except through setColors.
        return Arrays.copyOf(colors, colors.length);
    }

    public void setColors(final int[] colors) {
        // The call is ignored while highlighted, or when the array length differs from the current
        // slice count. Changing the count goes through setType.
        if (this.colors != null && (colors.length != this.colors.length || highlighted)) {
            return;
        }

        this.colors = Arrays.copyOf(colors, colors.length);

        borderColor = Color.WHITE;
        for (final int c : this.colors) {
            // An opaque white slice turns the border black, to keep white slices outlined.
            if (c == Color.WHITE) {
                borderColor = Color.BLACK;
                break;
            }
        }
        borderPaint.setColor(borderColor);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        if (!mEnable) return false;

        final float distance = getDistance(event.getX(), event.getY());
        final float angle = getAngle(angleOffset, event.getX(), event.getY());
        // Integer slice index. For example, 95 degrees with 30-degree slices gives index 3.
        final int index = (int) (angle / sweepAngle);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Stored so ACTION_MOVE can tell a short tap from a drag.
                startTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!dragging) {
                    if (highlighted) {
                        // While highlighted, a lift inside the center disc picks the color under
                        // the finger.
                        if (distance < (radius - paletteSize)) {
                            buildDrawingCache();
                            final int color = getDrawingCache().getPixel((int) event.getX(), (int) event.getY());

                            borderColor = Color.WHITE;
                            highlighted = false;
                            StringBuilder selections = new StringBuilder();
                            for (int i = 0; i < selected.length; i++) {
                                if (selected[i]) {
                                    // Alpha is stripped, so stored slice colors are always opaque,
                                    // even where the wheel's whitening overlay is partly
                                    // transparent.
                                    colors[i] = Color.rgb(
                                            Color.red(color),
                                            Color.green(color),
                                            Color.blue(color)
                                    );
                                    selected[i] = false;
                                    // For example, 12 slices with slices 0 and 2 selected give
                                    // "101000000000".
                                    selections.append("1");
                                } else {
                                    selections.append("0");
                                }

                                // The border turns black if any slice, newly colored or not, is
                                // now opaque white.
                                if (colors[i] == Color.WHITE) borderColor = Color.BLACK;
                            }
                            borderPaint.setColor(borderColor);

                            if (listener != null) listener.onPaletteSelect(selections.toString(), color);

                            Arrays.fill(selected, false);
                        } else {
                            // A lift on an already selected slice, within the outer radius,
                            // deselects it. In select mode the lift clears every slice instead.
                            // highlighted stays true only if some slice is still selected;
                            // otherwise the listener gets onDismiss.
                            if (!offColorMode && selected[index] && (distance > (radius - paletteSize)) && (distance < radius)) {
                                highlighted = false;
                                if (!selectMode) {
                                    selected[index] = false;
                                    for (final boolean b : selected) {
                                        if (b) {
                                            highlighted = true;
                                            break;
                                        }
                                    }
                                } else {
                                    Arrays.fill(selected, false);
                                }
                                if (!highlighted && (listener != null)) listener.onDismiss();
                            } else if (offColorMode || selected[index] || (distance <= (radius - paletteSize)) || (distance >= (radius - (gapSize * 3)))) {
                                cancelHighlight();
                                if (listener != null) listener.onDismiss();
                            } else {
                                // What remains is an unselected slice inside the slice band, which
                                // is added to the current selection.
                                selected[index] = true;
                                if (listener != null) listener.onPieSelect(index, colors[index]);
                            }
                        }
                        invalidate();
                    } else if (!offColorMode && (distance > (radius - paletteSize)) && (distance < (radius - (gapSize * 3)))) {
                        highlighted = true;
                        if (selectMode) {
                            Arrays.fill(selected, true);
                        } else {
                            selected[index] = true;
                        }
                        if (listener != null) {
                            // onPieSelect reports the touched slice even in select mode, where all
                            // slices were just selected.
                            listener.onPieSelect(index, colors[index]);
                        } else {
                            performClick();
                        }
                        invalidate();
                    } else if (distance < (radius - paletteSize)) {
                        if (listener != null) {
                            // The angle is passed as a fractional slice position: 45 degrees with
                            // 30-degree slices gives 1.5.
                            listener.onCenterSelect(this, angle / sweepAngle);
                        } else {
                            performClick();
                        }
                    }
                } else {
                    // At the end of a drag the highlight stays only if a slice is still selected.
                    // The drag state is reset so the next drag can toggle any slice, including the
                    // last one.
                    highlighted = false;
                    for (final boolean b : selected) if (b) highlighted = true;
                    dragging = false;
                    lastIndex = -1;
                    invalidate();

                    if (!highlighted && (listener != null)) listener.onDismiss();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!selectMode && !offColorMode) {
                    endTime = System.currentTimeMillis();
                    // Moves within 100 ms of the down event are skipped, so jitter during a tap is
                    // not taken as a drag.
                    if ((endTime - startTime) < 100) break; // Too short, regard as CLICK over DRAG
                    final int tIndex = (int) (getAngle(angleOffset, event.getX(), event.getY()) / sweepAngle);
                    // Each slice toggles once when the finger enters it. Outside the outer radius
                    // or over the center, nothing toggles.
                    if (lastIndex != tIndex && distance > (radius - paletteSize) && distance < radius) {
                        highlighted = true;
                        selected[tIndex] = !selected[tIndex];
                        postInvalidate();
                        dragging = true;
                        lastIndex = tIndex;
                        // Only slices that were just turned on are reported.
                        if (listener != null && selected[tIndex]) {
                            listener.onPieSelect(tIndex, colors[tIndex]);
                        }
                    }
                }
                break;
            }
        }

        return true;
    }

    public void offColor(final boolean on) {
        offColorMode = on;
        invalidate();
    }

    private void initAttributes(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PiePaletteView);
            borderColor = a.getColor(R.styleable.PiePaletteView_ppv_borderColor, Color.WHITE);
            borderSize = a.getInteger(R.styleable.PiePaletteView_ppv_borderSize, 4);
            pieCount = a.getInt(R.styleable.PiePaletteView_ppv_paletteType, 12);
            highlightType = a.getInt(R.styleable.PiePaletteView_ppv_highLightType, HIGHLIGHT_LEVEL | HIGHLIGHT_GRAY);
            paletteSize = a.getInt(R.styleable.PiePaletteView_ppv_paletteSize, 128);
            a.recycle();
        }

        // setType has to run after pieCount is read, because it sizes the selection and color
        // arrays from that count.
        setType();
        loadColors();

        piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(borderColor);

        setDrawingCacheEnabled(true);

        // CLEAR writes transparent pixels. The software layer set below gives the view its own
        // buffer to erase into.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnColorSelectListener(final OnColorSelectListener l) {
        listener = l;
    }

    public void setType() {
        // Integer division: with 7 slices the sweep is 51 and the slices cover only 357 degrees.
        // Only setType(0) gives a pieCount of 0, which throws ArithmeticException.
        sweepAngle = 360 / pieCount;
        // With 12 slices: sweepAngle 30, startAngle 105 and angleOffset 15.
        startAngle = (sweepAngle / 2) + 90;
        angleOffset = sweepAngle / 2f;
        selected = new boolean[pieCount];
        loadColors();
        highlighted = false;
    }

    public void setType(final int pieCount) {
        this.pieCount = pieCount;
        setType();
    }

    private void loadColors() {
        // Only 6, 9 and 18 slices have their own tables; any other count copies HUE12. If the
        // count exceeds a table's length, Arrays.copyOf pads the rest with 0, which is
        // transparent.
        switch (pieCount) {
            case 6:
                colors = Arrays.copyOf(UiParams.HUE6, pieCount);
                break;
            case 9:
                colors = Arrays.copyOf(UiParams.HUE9, pieCount);
                break;
            case 18:
                colors = Arrays.copyOf(UiParams.HUE18, pieCount);
                break;
            default:
                colors = Arrays.copyOf(UiParams.HUE12, pieCount);
                break;
        }
    }

    public void cancelHighlight() {
        highlighted = false;
        Arrays.fill(selected, false);
        invalidate();

        // The listener hears onDismiss on every call, even when nothing was highlighted.
        if (listener != null) listener.onDismiss();
    }

    public void fillColor(final int color) {
        // Ignored while highlighted. The border is black only when the fill color is opaque white.
        if (highlighted) return;
        Arrays.fill(colors, color);
        borderColor = (color == Color.WHITE) ? Color.BLACK : Color.WHITE;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * Pads with '0' up to length but never truncates. Six slices with slice 0 selected and length
     * 12 give "100000000000".
     */
    public String getSelection(final int length) {
        final StringBuilder builder = new StringBuilder();
        for (final boolean b : selected) {
            builder.append(b ? "1" : "0");
        }
        while (builder.length() < length) {
            builder.append("0");
        }
        return builder.toString();
    }

    public void setSelectMode(final boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isHighlight() {
        return highlighted;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division before the conversion to float: a 301x400 view gives a radius of 150.
        radius = Math.min(w, h) / 2;

        // pieBounds is inset by three gaps plus half the border, which leaves a gap band outside
        // unselected slices. borderBounds is inset by half the stroke only, so that stroke stays
        // inside the view.
        final float r = (gapSize * 3) + (borderSize / 2f);
        pieBounds.set(
                -radius + r,
                -radius + r,
                radius - r,
                radius - r
        );

        final float lr = (borderSize / 2f);
        borderBounds.set(
                -radius + lr,
                -radius + lr,
                radius - lr,
                radius - lr
        );

        // centerBounds is centered on the origin, so both shaders below are centered at (0,0).
        centerBounds.set(
                -radius + paletteSize,
                -radius + paletteSize,
                radius - paletteSize,
                radius - paletteSize
        );

        radialShader = new RadialGradient(
                centerBounds.centerX(),
                centerBounds.centerY(),
                radius - paletteSize + borderSize - (borderSize / 2f),
                Color.WHITE,
                0x00FFFFFF,
                Shader.TileMode.CLAMP
        );

        sweepShader = new SweepGradient(
                centerBounds.centerX(),
                centerBounds.centerY(),
                UiParams.SPECTRUM,
                null
        );
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface OnColorSelectListener {
        void onPaletteSelect(@NonNull String selection, int color);

        void onPieSelect(int index, int color);

        void onCenterSelect(@NonNull PiePaletteView pie, float angle);

        void onDismiss();
    }
}
