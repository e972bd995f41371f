/*
 * Draws a color picker of up to two concentric rings of pie slices (12 outer, 6 inner) and turns
 * taps and drags into slice selections that are reported to a listener. onSizeChanged builds the
 * slice rectangles and the radius bands used for hit testing, and onDraw and onTouchEvent both
 * depend on those values. onDraw paints from the colors, selected and ringLocked arrays, which
 * onTouchEvent and the public setters change. ringMode ties these parts together: ACTION_DOWN sets
 * it, and ACTION_MOVE, ACTION_UP and setColor then act only on that ring.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * 顏色選取的圓盤餅
 */
final class PieColorPicker extends CustomView {
    /** 顏色資料,外環12色、內環6色 */
    private int[][] colors = new int[2][];
    /** 每片扇區的角度 */
    private int[] sweepAngles = {30, 60};
    /** 起始繪區角度 */
    private int[] startAngles = {-90 - 15, -90};
    /** 選取模式 */
    private int[] selectModes = new int[]{0, 0};
    /** 每個餅資料是否選取狀態 */
    private boolean[][] selected;
    /** 移動，選取事件是否發生 */
    private boolean hasSelection;
    /** 繪製每切片的矩形 */
    private RectF[][] arcRects = new RectF[2][2];
    /**
     * Per-ring distance bands from the center: a touch between minRadii and maxRadii picks a ring,
     * and highlightRadii is the wider outer limit for tapping slices while a selection is open.
     */
    private float[] maxRadii = new float[2];
    private float[] minRadii = new float[2];
    private float[] highlightRadii = new float[2];
    /**
     * Angle offset passed to getAngle for each ring; the outer value 15 is half the outer
     * 30-degree sweep, matching the extra -15 in its start angle.
     */
    private float[] angleOffsets = {90 / 6f, 0};
    private Paint arcPaint, clearPaint, strokePaint;
    /**
     * centerRadius is a pixel spacing used throughout onSizeChanged; ringCount limits which rings
     * onDraw paints and whether the inner ring can be hit.
     */
    private int centerRadius = 84, ringCount = 2, strokeWidth = 4;
    private OnPieSelectListener listener;
    /** 外環或內環 */
    private int ringMode = -1, lastSelectIndex = -1;
    //滑動選取
    private boolean moved;
    /**
     * A locked ring is drawn gray, ignores drag selection and selects all of its slices on a tap.
     */
    private boolean[] ringLocked;

    public PieColorPicker(Context context) {
        super(context);
        setup();
    }

    public PieColorPicker(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * Lets the caller choose one or two painted rings; both selection and color arrays are still
     * sized for two.
     */
    public PieColorPicker(Context context, @Nullable AttributeSet attrs, int ringCount) {
        super(context, attrs);
        this.ringCount = ringCount;
        setup();
    }

    /**
     * Returns the live array, so changes made by the caller alter what is drawn on the next
     * invalidate.
     */
    public int[] getColors(int ringIndex) {
        return colors[ringIndex];
    }

    /**
     * Locking a ring during an open selection marks every slice of the active ring (ringMode, not
     * ringIndex) as selected.
     */
    public void offColor(int ringIndex, boolean off) {
        ringLocked[ringIndex] = off;
        if (off && hasSelection && ringMode > -1)
            Arrays.fill(selected[ringMode], true);
        invalidate();
    }

    /**
     * Mode 1 means whole-ring selection; switching to it mid-selection selects every slice of the
     * active ring, and any mode change unlocks the ring.
     */
    public void setSelectMode(int ringIndex, int mode) {
        selectModes[ringIndex] = mode;
        ringLocked[ringIndex] = false;
        if (hasSelection && ringMode > -1 && mode == 1)
            Arrays.fill(selected[ringMode], true);
        invalidate();
    }

    /**
     * Clears both rings and tells the listener, the same as a dismissing tap.
     */
    public void cancelHighlight() {
        Arrays.fill(selected[0], false);
        Arrays.fill(selected[1], false);
        hasSelection = false;
        invalidate();
        if (listener != null)
            listener.onDismiss();
    }

    public void fillColor(int ringIndex, int color) {
        Arrays.fill(colors[ringIndex], color);
        invalidate();
    }

    /**
     * 動態支援雙環或外一環
     *
     * @param ringCount 1 or 2
     */
    public void setDeviceType(int ringCount) {
        // Only affects drawing and the inner-ring hit test; the selection and color arrays keep
        // two rings.
        this.ringCount = ringCount;
        invalidate();
    }

    /**
     * Copies each row; a source with more than two rows throws ArrayIndexOutOfBoundsException,
     * since this.colors holds two.
     */
    public void setColors(int[][] colors) {
        for (int i = 0; i < colors.length; i++) {
            this.colors[i] = Arrays.copyOf(colors[i], colors[i].length);
        }
        invalidate();
    }

    public void setColors(int ringIndex, int[] colors) {
        this.colors[ringIndex] = Arrays.copyOf(colors, colors.length);
        invalidate();
    }

    /**
     * 設定選取元件的新的色彩
     */
    public void setColor(int color) {
        // Recolors only the selected slices of the ring picked on ACTION_DOWN; with no selection
        // it just redraws.
        if (hasSelection) {
            for (int i = 0; i < selected[ringMode].length; i++) {
                if (selected[ringMode][i])
                    colors[ringMode][i] = color;
            }
        }
        invalidate();
    }

    /**
     * Array sizes match the sweeps: 12 × 30 and 6 × 60 both cover 360 degrees.
     */
    private void setup() {
        selected = new boolean[2][];
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.BLACK);
        selected[0] = new boolean[12];
        selected[1] = new boolean[6];
        colors[0] = Arrays.copyOf(UiParams.HUE12, 12); //顏色,外環12色、內環六色
        colors[1] = Arrays.copyOf(UiParams.HUE6, 6);
        setDrawingCacheEnabled(true);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLEAR paint erases pixels already drawn, and onDraw uses it to cut the middle out of
        // the outer pie so it becomes a ring.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ringLocked = new boolean[2];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //將偏移中心轉為圖形中心
        canvas.translate(width / 2f, height / 2f);
        for (int r = 0; r < ringCount; r++) {
            float angle = startAngles[r];
            for (int i = 0; i < selected[r].length; i++) {
                if (selected[r][i]) {
                    // A selected slice keeps its color unless the ring is locked.
                    arcPaint.setColor(!ringLocked[r] ? colors[r][i] : Color.GRAY);
                } else {
                    // While any selection exists or the view is disabled, every unselected slice
                    // turns gray so the selected ones stand out.
                    arcPaint.setColor(!hasSelection && mEnable && !ringLocked[r] ?
                            colors[r][i] : Color.GRAY);
                }
                // Selected slices use rectangle index 1, which has the smaller margin and so
                // sticks out past its neighbours.
                canvas.drawArc(arcRects[r][selected[r][i] ? 1 : 0], angle,
                        sweepAngles[r], true, arcPaint);
                canvas.drawArc(arcRects[r][selected[r][i] ? 1 : 0], angle,
                        sweepAngles[r], true, strokePaint);
                angle += sweepAngles[r];
            }
            if (r == 0) {
                // The outer pie is drawn first, so this hole leaves room for the inner ring drawn
                // next; with outRadius 300 the hole radius is 300 - 26 - 84 = 190.
                canvas.drawCircle(0, 0, arcRects[r][0].width() / 2 - centerRadius, clearPaint);
            }
        }
        arcPaint.setColor(Color.WHITE);
        // Covers the inner pie's center in white (radius outRadius - 288, e.g. 12 for outRadius
        // 300); it uses the inner rectangle even when only one ring is painted.
        canvas.drawCircle(0, 0, arcRects[1][0].width() / 2 - centerRadius, arcPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable)
            return false;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        int[] slices = new int[2];
        float r = getDistance(x, y);
        // Both rings' slice indexes are computed on every event; a getAngle result of 95 gives
        // slice 3 on the outer ring and slice 1 on the inner.
        slices[0] = (int) (getAngle(angleOffsets[0], x, y) / sweepAngles[0]);
        slices[1] = (int) (getAngle(angleOffsets[1], x, y) / sweepAngles[1]);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                // The ring is chosen only when nothing is selected, so ringMode stays fixed while
                // a selection is open; with outRadius 300 the outer band is 192–276 and the inner
                // 12–96.
                if (!hasSelection) {
                    if (r > minRadii[0] && r < maxRadii[0]) {
                        ringMode = 0;
                    } else {
                        if (ringCount == 2 &&
                                r < maxRadii[1] && r > minRadii[1])
                            ringMode = 1;
                        else
                            ringMode = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag ends here: hasSelection is recomputed and the ring is reported as one '1'
                // or '0' per slice, e.g. "010000000000".
                if (moved) {
                    moved = false;
                    lastSelectIndex = -1;
                    hasSelection = false;
                    for (boolean b : selected[ringMode]) {
                        if (b) hasSelection = true;
                    }
                    StringBuilder strBuilder = new StringBuilder();
                    for (boolean b : selected[ringMode]) {
                        strBuilder.append(b ? "1" : "0");
                    }
                    if (listener != null) {
                        listener.onPieSelect(ringMode, strBuilder.toString(), slices[ringMode]);
                    }
                    invalidate();
                } else {
                    boolean dismiss = true;
                    // A tap during an open selection toggles a slice in the active ring if it
                    // lands within its band, and otherwise dismisses everything.
                    if (hasSelection) {
                        if (ringMode > -1 && !ringLocked[ringMode] &&
                                r > minRadii[ringMode] && r < highlightRadii[ringMode]) {
                            //扇面選取
                            dismiss = false;
                            if (selected[ringMode][slices[ringMode]] && r < highlightRadii[ringMode]) {
                                selected[ringMode][slices[ringMode]] = false; //重按取消
                                StringBuilder strBuilder = new StringBuilder();
                                // In whole-ring mode, tapping a selected slice clears the whole
                                // ring.
                                if (selectModes[ringMode] == 1)
                                    Arrays.fill(selected[ringMode], false);
                                for (boolean b : selected[ringMode]) {
                                    strBuilder.append(b ? "1" : "0");
                                }
                                hasSelection = strBuilder.toString().contains("1");
                                if (listener != null)
                                    listener.onPieSelect(ringMode, strBuilder.toString(), slices[ringMode]);
                            } else if (!selected[ringMode][slices[ringMode]] && r < maxRadii[ringMode]) {
                                selected[ringMode][slices[ringMode]] = true;

                                StringBuilder strBuilder = new StringBuilder();
                                for (boolean b : selected[ringMode]) {
                                    strBuilder.append(b ? "1" : "0");
                                }
                                if (listener != null)
                                    listener.onPieSelect(ringMode, strBuilder.toString(), slices[ringMode]);
                            }
                        }
                        // Dismissal clears both rings, calls onDismiss and frees ringMode so the
                        // next ACTION_DOWN picks a ring again.
                        if (dismiss) {
                            hasSelection = false;
                            Arrays.fill(selected[0], false);
                            Arrays.fill(selected[1], false);
                            if (listener != null) {
                                if (ringMode > -1) {
                                    StringBuilder strBuilder = new StringBuilder();
                                    for (int i = 0; i < selected[ringMode].length; i++) {
                                        strBuilder.append("0");
                                    }
                                    listener.onDismiss();
                                } else listener.onDismiss();
                            }
                            ringMode = -1;
                        }
                        invalidate();
                    } else if (ringMode > -1) {
                        if (ringLocked[ringMode] || selectModes[ringMode] == 1) {
                            Arrays.fill(selected[ringMode], true);
                        } else {
                            selected[ringMode][slices[ringMode]] = true;//單選
                        }
                        hasSelection = !hasSelection;
                        StringBuilder strBuilder = new StringBuilder();
                        // Whole-ring mode reports all ones, whatever the tapped slice.
                        if (selectModes[ringMode] == 1) {
                            for (int i = 0; i < selected[ringMode].length; i++) {
                                strBuilder.append("1");
                            }
                        } else
                            for (boolean b : selected[ringMode]) {
                                strBuilder.append(b ? "1" : "0");
                            }
                        if (listener != null)
                            listener.onPieSelect(ringMode, strBuilder.toString(), slices[ringMode]);
                        invalidate();
                    } else if (r < minRadii[1]) {
                        if (listener != null) {
                            listener.onCenterSelect();
                        }
                    }
                    // Only taps reach performClick; drags return before it.
                    performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // endTime is measured against the startTime recorded on ACTION_DOWN.
                endTime = System.currentTimeMillis();
                //按下後200mS內的移動不切換選取
                if ((endTime - startTime) < 200 || ringMode < 0 || selectModes[ringMode] == 1
                        || ringLocked[ringMode])
                    return true;
                // A slice toggles each time the finger enters a slice other than the last one
                // toggled, so dragging over slices 2, 3, 2 toggles 2, then 3, then 2 back.
                if (ringMode >= 0) {
                    float degree = getAngle(angleOffsets[ringMode], x, y);
                    int index = (int) (degree / sweepAngles[ringMode]);
                    slices[ringMode] = index;
                    if (lastSelectIndex != slices[ringMode]) {
                        selected[ringMode][slices[ringMode]] = !selected[ringMode][slices[ringMode]];
                        hasSelection = true;
                        postInvalidate();
                        moved = true;
                        lastSelectIndex = slices[ringMode];
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Calls the super implementation, which generates an AccessibilityEvent
        // and calls the onClick() listener on the view, if any
        return super.performClick();
    }

    /**
     * Derives all geometry from the view's smaller side; Math.min(w, h) / 2 is integer division,
     * so a width of 601 gives 300.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float outRadius = Math.min(w, h) / 2;
        int offset = strokeWidth / 2;
        // With strokeWidth 4 and centerRadius 84 this is (2 + 24) * 2 + 84 - 16 + 84 = 204, so the
        // inner margins are 204 normal and 180 selected.
        float innerInset = (offset + 24) * 2 + centerRadius - 8 - 8 + centerRadius;
        float[][] margins = new float[][]{{strokeWidth / 2f + 24, strokeWidth / 2f}, {innerInset, innerInset - 24}};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                arcRects[i][j] = new RectF();
                arcRects[i][j].set(margins[i][j] - outRadius, margins[i][j] - outRadius,
                        outRadius - margins[i][j], outRadius - margins[i][j]);
            }
        }
        // With outRadius 300: outer band 192–276 with taps up to 300; inner band 12–96 with taps
        // up to 120.
        minRadii[0] = outRadius - centerRadius - 24;
        highlightRadii[0] = outRadius;
        maxRadii[0] = outRadius - 24;
        minRadii[1] = outRadius - 32 - strokeWidth - (centerRadius * 3);
        highlightRadii[1] = outRadius - 8 - strokeWidth - (centerRadius * 2);
        maxRadii[1] = outRadius - 32 - strokeWidth - ((centerRadius * 2));
    }

    public void setOnColorSelectListener(OnPieSelectListener listener) {
        this.listener = listener;
    }

    /**
     * value holds one '1' or '0' per slice in ring order, and selectedIndex is the slice under the
     * finger on release.
     */
    interface OnPieSelectListener {
        void onPieSelect(int ringIndex, String value, int selectedIndex);

        void onCenterSelect();

        void onDismiss();
    }
}
