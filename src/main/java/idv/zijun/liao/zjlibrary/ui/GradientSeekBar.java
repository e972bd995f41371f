/*
 * Seek bar with a gradient or solid bar and a white, shadowed indicator that the user drags along
 * it. progress is a 0 to 100 percentage, and scaledProgress is the same position in scaleSize
 * whole steps. With scaleMove set the indicator snaps to steps, and with scaleVisible the step
 * number is drawn on the indicator. onSizeChanged derives the bar rectangle, the shader and the
 * minX..maxX track from the width, and setProgress, onTouchEvent and onDraw all rely on them.
 * Drags report a percentage through onScrolling and the step count through onScrolled.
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

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import idv.zijun.liao.zjlibrary.R;

public final class GradientSeekBar extends CustomView {
    /**
     * Percentage 0 to 100, set by setProgress, the attribute and setEnable but not by dragging.
     * With scaleMove off, a later size change places the indicator from the last set value.
     */
    private float progress;
    private int scaledProgress;
    /**
     * Number of steps the track is split into; defaults to 10.
     */
    private int scaleSize;
    private boolean scaleVisible;
    private boolean scaleMove;
    private float indicatorX; // 指示器中心点横坐标值
    /**
     * Margin for the indicator's shadow: it is the blur radius and also enters contentHeight and
     * the track limits.
     */
    private float shadowRadius = 4f;
    private int startColor = Color.BLACK;
    private int endColor = Color.TRANSPARENT;
    private float maxX, minX; // X轴最小 最大位置
    private float indicatorSize; // 指示器直径
    private float trackLength; // 轨迹长度
    private Paint indicatorPaint;
    private Paint barPaint;
    private float barSize; // 居中的Bar 高度
    private int textColor = Color.BLACK;// 中间字体颜色
    private Paint textPaint;
    //view默认包含padding距离
    private float startInset;
    private float contentHeight;//view总高
    private boolean barPadding;   //bar两头是否留出padding值
    private RectF barRect;
    private LinearGradient gradientShader;
    private Paint.FontMetrics fontMetrics;
    private float textHeight;
    //颜色渐变
    private boolean isGradient = true;
    private int barColor = Color.BLACK;

    private OnProgressChangeListener listener;

    public GradientSeekBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public GradientSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored rather than clamped.
        if (progress < 0 || progress > 100) {
            return;
        }
        this.progress = progress;
        // Example: progress 55 with scaleSize 10 gives step 5 (the value is truncated), shown with
        // or without snapping; with snapping the indicator sits at the 50% step.
        scaledProgress = (int) (progress / 100f * scaleSize);
        // Same mapping as onSizeChanged. width is 0 before the first layout, and onSizeChanged
        // recomputes the position from progress and scaledProgress then.
        if (scaleMove) {
            indicatorX = scaledProgress * 1.0f / scaleSize * (width - indicatorSize - shadowRadius) + (indicatorSize + shadowRadius) / 2;
        } else {
            indicatorX = ((float) progress / 100) * (width - indicatorSize - shadowRadius) + (indicatorSize + shadowRadius) / 2;
        }
        invalidate();
    }

    public void setScaleSize(int scaleSize) {
        // scaledProgress and indicatorX keep their old values here; they follow the new step count
        // on the next setProgress, drag or size change.
        this.scaleSize = scaleSize;
        invalidate();
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Without attributes the bar stays a black-to-transparent gradient at progress 0 with the
        // scale hidden, and barColor is prepared for setBarColor.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GradientSeekBar);
            barSize = ta.getDimension(R.styleable.GradientSeekBar_gsb_barSize, getResources().getDimension(R.dimen.default_gsb_bar_size));
            indicatorSize = ta.getDimension(R.styleable.GradientSeekBar_gsb_indicatorSize, getResources().getDimension(R.dimen.default_gsb_indicator_size));
            scaleVisible = ta.getBoolean(R.styleable.GradientSeekBar_gsb_showScale, false);
            scaleSize = ta.getInt(R.styleable.GradientSeekBar_gsb_scaleSize, 10);
            scaleMove = ta.getBoolean(R.styleable.GradientSeekBar_gsb_isScaleMove, false);

            isGradient = ta.getBoolean(R.styleable.GradientSeekBar_gsb_isGradient, true);
            barPadding = ta.getBoolean(R.styleable.GradientSeekBar_gsb_isBarPadding, false);
            textColor = ta.getColor(R.styleable.GradientSeekBar_gsb_textColor, Color.BLACK);
            if (isGradient) {
                startColor = ta.getColor(R.styleable.GradientSeekBar_gsb_startColor, Color.BLACK);
                endColor = ta.getColor(R.styleable.GradientSeekBar_gsb_endColor, Color.TRANSPARENT);
            } else {
                barColor = ta.getColor(R.styleable.GradientSeekBar_gsb_barColor, ContextCompat.getColor(getContext(), R.color.default_wheel_progress_view_middle_line_color));
            }
            progress = ta.getInt(R.styleable.GradientSeekBar_gsb_progress, 0);
            ta.recycle();
        } else {
            barSize = getResources().getDimension(R.dimen.default_gsb_bar_size);
            indicatorSize = getResources().getDimension(R.dimen.default_gsb_indicator_size);
            scaleSize = 10;
            barColor = ContextCompat.getColor(getContext(), R.color.default_wheel_progress_view_middle_line_color);
        }
        // Room for the larger of bar and indicator plus the shadow above and below; onMeasure uses
        // it, and onDraw centers on half of it.
        contentHeight = Math.max(barSize, indicatorSize) + shadowRadius * 2;
        scaledProgress = (int) (progress / 100f * scaleSize);
        // With padding the bar ends move in by half the content height, which is one indicator
        // radius plus the shadow when the indicator is the taller part.
        if (barPadding) {
            startInset = contentHeight/2;
        }

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Digits are three quarters of the indicator diameter so they fit inside the circle.
        textPaint.setTextSize(indicatorSize/4 * 3);
        textPaint.setStrokeWidth(4);
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setShadowLayer(shadowRadius, 0, 0, Color.GRAY);

        fontMetrics = textPaint.getFontMetrics();
        textHeight = fontMetrics.bottom - fontMetrics.top;
        // Shadow layers on shapes need software rendering on older Android releases, so the view
        // draws in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, indicatorPaint);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(0, contentHeight / 2);
        // 中间进度条
        if (isGradient) {
            // gradientShader and barRect are built in onSizeChanged, so drawing needs a layout
            // first.
            barPaint.setShader(gradientShader);
        } else {
            barPaint.setColor(barColor);
        }
        canvas.drawRect(barRect, barPaint);
        // 画Indicator
        canvas.drawCircle(indicatorX, 0, indicatorSize / 2, indicatorPaint);
        // 画中间文字
        if (scaleVisible) {
            // The baseline reduces to -(top + bottom) / 2 of the font metrics, centering the
            // digits on y = 0: with top -20 and bottom 5 it is 7.5.
            canvas.drawText(String.valueOf(scaledProgress), indicatorX, getHeight() / 2f - (getHeight() - textHeight) / 2 - fontMetrics.bottom, textPaint);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (mEnable) {
            // Only moves change the indicator; a tap with no move just reports the current step on
            // release.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                indicatorX = event.getX();
                if (indicatorX <= minX) {
                    indicatorX = minX;
                } else if (indicatorX >= maxX) {
                    indicatorX = maxX;
                }
                // Example: width 300, indicatorSize 40 and shadowRadius 4 give minX 22 and
                // trackLength 256. A touch at 150 is halfway, so the step is round(0.5 * 10) = 5
                // and the listener gets 50. Steps round here, while setProgress truncates.
                scaledProgress = Math.round(((indicatorX - minX) / (trackLength)) * scaleSize);
                if (listener != null) {
                    listener.onScrolling(Math.round(((indicatorX - minX) / (trackLength)) * 100));
                }
                postInvalidate();
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                // Snaps to the step chosen during the drag: 256 / 10 * 5 + 22 = 150 in the example
                // above.
                if (scaleMove) {
                    indicatorX = trackLength / scaleSize * scaledProgress + minX;
                    postInvalidate();
                }
                if (listener != null) {
                    listener.onScrolled(scaledProgress);
                } else {
                    // performClick runs only when no listener is set.
                    performClick();
                }
            }
        }
        // Every event is consumed, also while disabled, so the view keeps receiving the rest of
        // the gesture.
        return true;
    }

    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barRect = new RectF(startInset, -barSize/2, w - startInset, barSize/2);
        if (scaleMove) {
            indicatorX = scaledProgress * 1.0f / scaleSize * (w - indicatorSize - shadowRadius) + (indicatorSize + shadowRadius)/2;
        } else {
            indicatorX = (progress / 100f) * (w - indicatorSize - shadowRadius) + (indicatorSize + shadowRadius)/2;
        }
        // Indicator center limits sit half the indicator plus half the shadow margin from each
        // edge, the same offset setProgress uses.
        maxX = w - indicatorSize/2 - shadowRadius/2;
        minX = indicatorSize/2 + shadowRadius/2;
        trackLength = w - indicatorSize - shadowRadius;
        // The gradient spans the full width regardless of startInset; MIRROR repeats it reversed
        // beyond that span.
        gradientShader = new LinearGradient(0, 0, w, barSize, new int[]{startColor, endColor},
                null, Shader.TileMode.MIRROR);
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        if (!mEnable) {
            // Disabling also moves the indicator to 100 percent; enabling again leaves it there.
            setProgress(100);
        }
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setStartColor(@ColorInt int startColor) {
        // No shader is built here, so the new start color shows after the next setEndColor or size
        // change.
        this.startColor = startColor;
    }

    public void setEndColor(@ColorInt int endColor) {
        // Ignored while disabled. Otherwise it switches to gradient mode and rebuilds the shader
        // with the current width.
        if (!mEnable) {
            return;
        }
        isGradient = true;
        this.endColor = endColor;
        gradientShader = new LinearGradient(0, 0, width, barSize, new int[]{startColor, endColor},
                null, Shader.TileMode.MIRROR);
        invalidate();
    }

    public void setBarColor(@ColorInt int barColor) {
        // Switches to a solid bar; gradientShader is kept, and setEndColor switches back.
        isGradient = false;
        this.barColor = barColor;
        invalidate();
    }

    public void setScaleMove(boolean scaleMove) {
        // Like showScale, takes effect on the next redraw or size change, since nothing is
        // invalidated here.
        this.scaleMove = scaleMove;
    }

    public void showScale(boolean show) {
        scaleVisible = show;
    }

    public interface OnProgressChangeListener {
        /**
         * onScrolling gets a rounded percentage from 0 to 100 passed as a float; onScrolled gets
         * the step count from 0 to scaleSize.
         */
        void onScrolling(float currentProgress);
        void onScrolled(int currentProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width follows the parent's size. Height is contentHeight rounded, unless the parent
        // fixes it exactly.
        int h = Math.round(contentHeight);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY) {
            h = specSizeHeight;
        }
        // 高度尽量匹配,宽度单位匹配
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }
}
