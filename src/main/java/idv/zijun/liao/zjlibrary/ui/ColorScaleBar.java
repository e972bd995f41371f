/*
 * Draws a horizontal bar, gradient or solid, with a circular indicator that the user drags to pick
 * a value from 0 to 255, and reports that value to an OnProgressChangeListener. Sizes and colors
 * come from initAttributes or initParams, and initPaints builds the paints from them. onSizing
 * turns the width w into the indicator's allowed range minX..maxX and trackLength. setProgress and
 * onTouching convert between progress and indicatorX with the same mapping, and onDrawing paints
 * everything around a center line at contentHeight / 2.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import idv.zijun.liao.zjlibrary.R;

/**
 *
 * 此控件为颜色条控制调整项目
 *
 */

public class ColorScaleBar extends BasicView {

    /**
     * Holds 0 to 255 on the touch path; setProgress stores whatever it is given.
     */
    private int progress;
    private float indicatorX;   //指示器中心点x值
    private float barSize;   //进度条尺寸
    private float contentHeight;
    private int startColor;
    private int endColor;
    private int barColor;
    private int borderColor;
    /**
     * Distance indicatorX can travel: w minus indicatorSize and borderSize, so the circle and its
     * outline stay inside the view at both ends.
     */
    private float trackLength;  //轨迹长度
    private float minX, maxX;   // X轴最小 最大位置
    private Paint indicatorPaint;
    private Paint barPaint;
    private Paint borderPaint;
    private float borderSize;
    private float indicatorSize;
    private boolean isGradient;

    private RectF barRect;
    private RectF borderRect;
    private OnProgressChangeListener listener;

    public ColorScaleBar(Context context) {
        super(context);
    }

    public ColorScaleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Maps progress onto the track: with w 300, indicatorSize 20 and borderSize 4 the track is 276
     * px starting at 12, so 128 lands near 150.5 and 255 lands at 288, the right limit. onSizing
     * recomputes the same position from the stored progress.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        indicatorX = (w - indicatorSize - borderSize) * (this.progress / 255f) + (indicatorSize + borderSize) / 2;
        invalidate();
    }

    @Override
    public void initPaints() {
        //外框画笔
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        //进度条画笔
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //指针画笔
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The indicator takes the gradient's end color, or the solid bar color, so it matches the
        // bar's right end.
        indicatorPaint.setColor(isGradient ? endColor : barColor);

        //赋值
        barRect = new RectF();
        // One paint outlines both the bar frame and the indicator circle, so borderSize sets both
        // outline widths.
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderRect = new RectF();
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorScaleBar);
        borderSize = ta.getDimension(R.styleable.ColorScaleBar_csb_borderSize, getResources().getDimension(R.dimen.default_csb_border_size));
        barSize = ta.getDimension(R.styleable.ColorScaleBar_csb_barSize, getResources().getDimension(R.dimen.default_gsb_bar_size));
        indicatorSize = ta.getDimension(R.styleable.ColorScaleBar_csb_indicatorSize, getResources().getDimension(R.dimen.default_gsb_indicator_size));
        // Tall enough for the thicker of bar and indicator plus a border on each side; onMeasure
        // uses it as the height unless the parent sets an EXACTLY height.
        contentHeight = Math.max(barSize, indicatorSize) + borderSize * 2;
        // Defaults to 128, near the middle of the 0 to 255 range.
        progress = ta.getInteger(R.styleable.ColorScaleBar_csb_scale, 128);
        borderColor = ta.getColor(R.styleable.ColorScaleBar_csb_startColor, Color.WHITE);
        isGradient = ta.getBoolean(R.styleable.ColorScaleBar_csb_isGradient, true);
        // Only one color set is read: startColor and endColor in gradient mode, barColor
        // otherwise. The unused fields keep their zero value.
        if (isGradient) {
            startColor = ta.getColor(R.styleable.ColorScaleBar_csb_startColor, Color.BLACK);
            endColor = ta.getColor(R.styleable.ColorScaleBar_csb_endColor, Color.RED);
        } else {
            barColor = ta.getColor(R.styleable.ColorScaleBar_csb_barColor, Color.RED);
        }
        ta.recycle();
    }

    @Override
    public void initParams(Context context) {
        // Defaults for instances created in code: a black-to-red gradient at progress 0. Unlike
        // initAttributes, contentHeight here counts only the indicator size.
        borderSize = getResources().getDimension(R.dimen.default_csb_border_size);
        barSize = getResources().getDimension(R.dimen.default_gsb_bar_size);
        indicatorSize = getResources().getDimension(R.dimen.default_gsb_indicator_size);
        isGradient = true;
        borderColor = Color.WHITE;
        progress = 0;
        contentHeight = indicatorSize + borderSize * 2;
        startColor = Color.BLACK;
        endColor = Color.RED;
    }

    /**
     * Switches the bar to gradient mode and recolors the indicator to match, doing nothing while
     * mEnable is false. The gradient shader is rebuilt on the next onDrawing.
     */
    public void setEndColor(int endColor) {
        if (!mEnable) {
            return;
        }
        isGradient = true;
        this.endColor = endColor;
        indicatorPaint.setColor(this.endColor);
        invalidate();
    }

    @Override
    public void onDrawing(Canvas canvas) {
        // Moves the origin to the vertical middle, so every shape below is drawn around y = 0.
        canvas.translate(0, contentHeight / 2);
        //绘制进度条
        if (isGradient) {
            // The gradient runs over the full width w, whatever the indicator position; barRect is
            // set back to that width, since a solid frame may have ended it at the indicator.
            barRect.set(borderSize / 2, -barSize / 2f, w - borderSize / 2, barSize / 2f);
            barPaint.setShader(new LinearGradient(0, 0, w, barSize, new int[]{startColor, endColor},
                    null, Shader.TileMode.MIRROR));
            canvas.drawRoundRect(barRect, barSize, barSize, barPaint);
        } else {
            // Solid mode fills only from the left edge to the indicator center, so the bar shows
            // how far progress has gone.
            barPaint.setColor(barColor);
            barRect.set(borderSize / 2, -barSize / 2f, indicatorX, barSize / 2f);
            canvas.drawRoundRect(barRect, barSize, barSize, barPaint);
        }
        // The outline is drawn after the fill so it sits on top; borderRect spans the full width
        // set in onSizing.
        canvas.drawRoundRect(borderRect, barSize, barSize, borderPaint);
        // Filled circle first, then the borderPaint outline over it.
        canvas.drawCircle(indicatorX, 0, indicatorSize / 2, indicatorPaint);
        canvas.drawCircle(indicatorX, 0, indicatorSize / 2, borderPaint);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTouching(MotionEvent event) {
        // Only moves change the value; a tap with no ACTION_MOVE leaves progress as it was and
        // just reports it on ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            indicatorX = event.getX();
            if (indicatorX <= minX) {
                indicatorX = minX;
            } else if (indicatorX >= maxX) {
                indicatorX = maxX;
            }
            // 获取当前进度
            progress = Math.round(((indicatorX - minX) / (trackLength)) * 255);
            if (listener != null) {
                listener.onScrolling(progress);
            }
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP){
            if (listener != null) {
                listener.onScrolled(progress);
            }
        }
    }

    @Override
    public void onSizing() {
        barRect.set(borderSize / 2, -barSize / 2f, w - borderSize / 2, barSize / 2f);
        // The frame is inset by half the stroke width so the outline is not clipped at the view
        // edges.
        borderRect.set(borderSize / 2, -barSize / 2f, w - borderSize / 2, barSize / 2f);
        // 设置指示器坐标
        indicatorX = (w - indicatorSize - borderSize) * (progress / 255f) + (indicatorSize + borderSize) / 2;
        // 设置X范围坐标
        maxX = w - (indicatorSize + borderSize) / 2;
        minX = (indicatorSize + borderSize) / 2;
        // 轨迹长度
        trackLength = w - indicatorSize - borderSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width always follows the parent's size. Height is contentHeight truncated to whole
        // pixels unless the parent fixes it exactly.
        int h = (int) contentHeight;
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY) {
            h = specSizeHeight;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }


    /**
     * onScrolling fires on every move with the live value, and onScrolled fires on release.
     */
    public interface OnProgressChangeListener {
        void onScrolling(int progress);
        void onScrolled(int progress);
    }
}
