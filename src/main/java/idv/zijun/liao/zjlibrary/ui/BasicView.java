package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * Base of the views that are built from hooks: initParams, then initAttributes (only when there
 * are attributes), then initPaints; onSizing after each size change, onDrawing from onDraw and
 * onTouching from onTouchEvent while the view is enabled.
 */
public abstract class BasicView extends CustomView {
    protected int w, h;

    public BasicView(Context context) {
        super(context);
        init(context, null);
    }

    public BasicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        initParams(context);
        if (attrs != null)
            initAttributes(context, attrs);
        initPaints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
        onSizing();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        onDrawing(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable)
            return false;
        onTouching(event);
        return true;
    }

    public abstract void initParams(Context context);

    public abstract void initAttributes(Context context, AttributeSet attrs);

    public abstract void initPaints();

    public abstract void onSizing();

    public abstract void onDrawing(Canvas canvas);

    public abstract void onTouching(MotionEvent event);
}
