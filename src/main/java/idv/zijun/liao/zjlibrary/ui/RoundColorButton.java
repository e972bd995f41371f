/*
 * Draws a rounded rectangle filled with one colour and outlined by a border, and reports that fill
 * colour to an OnColorClickListener when a touch is released over it. Styling comes either from
 * the RoundColorButton XML attributes in initAttributes or from the fixed values in initParams.
 * initPaints copies borderSize, borderColor and backgroundColor into the paints, so it must run
 * after whichever of those set the values. onMeasure falls back to resource default sizes, and a
 * positive limitWidth caps the width and locks the height to a 36:80 ratio.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import idv.zijun.liao.zjlibrary.R;

public class RoundColorButton extends BasicView {

    private Paint borderPaint, backgroundPaint;

    private int backgroundColor;
    private int borderColor;
    private float borderSize;
    private float roundSize;

    /**
     * Width cap in pixels; a value of zero or below, such as the -1 default, turns the cap off.
     */
    private float limitWidth;

    private RectF rect;
    private OnColorClickListener listener;

    public RoundColorButton(Context context) {
        super(context);
    }

    public RoundColorButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defaultHeight = (int) getResources().getDimension(R.dimen.default_rcb_height);
        int defaultWidth = (int) getResources().getDimension(R.dimen.default_rcb_width);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
            heightSize = defaultHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY)
            widthSize = defaultWidth;

        // With a cap the height ignores its spec: a 300 px width capped at 200 gives 200 * 36 / 80
        // = 90 px of height, in integer arithmetic.
        if (limitWidth > 0) {
            widthSize = (int) Math.min(widthSize, limitWidth);
            heightSize = widthSize * 36 / 80;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundColorButton);
        // Dimensions come back in pixels, so the fallbacks are converted from dp first.
        borderSize = array.getDimension(R.styleable.RoundColorButton_rcb_borderSize, dp2px(6));
        roundSize = array.getDimension(R.styleable.RoundColorButton_rcb_roundSize, dp2px(3));
        backgroundColor = array.getColor(R.styleable.RoundColorButton_rcb_backgroundColor, ContextCompat.getColor(getContext(), R.color.default_wheel_progress_view_middle_line_color));
        borderColor = array.getColor(R.styleable.RoundColorButton_rcb_borderColor, Color.WHITE);
        limitWidth = array.getDimension(R.styleable.RoundColorButton_rcb_limitWidth, -1);
        array.recycle();
    }

    @Override
    public void initParams(Context context) {
        backgroundColor = Color.WHITE;
        borderColor = Color.BLACK;
        // These are raw pixel values, not converted from dp like the attribute fallbacks.
        borderSize = 16;
        roundSize = 16;
        limitWidth = -1;
    }

    @Override
    public void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The paints read the fields only here, so later changes to borderSize or borderColor
        // reach the drawing only if initPaints runs again.
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);

        rect = new RectF();
    }

    @Override
    public void onSizing() {
    }

    @Override
    public void onDrawing(Canvas canvas) {
        // A stroke is centred on its path, so each edge is pulled in by half of borderSize to keep
        // the whole border inside the view.
        rect.set(borderSize / 2, borderSize / 2, w - borderSize / 2, h - borderSize / 2);
        canvas.drawRoundRect(rect, roundSize, roundSize, backgroundPaint); // background
        canvas.drawRoundRect(rect, roundSize, roundSize, borderPaint); // border
    }

    @Override
    public void onTouching(MotionEvent event) {
        // Fires once per release, not on press or move, and the reported value is the fill colour.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
            listener.onColorClick(backgroundColor);
    }

    public interface OnColorClickListener {
        void onColorClick(int color);
    }
}
