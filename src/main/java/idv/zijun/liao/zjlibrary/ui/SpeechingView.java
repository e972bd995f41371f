/*
 * Shows four coloured dots in a centred row; while playing, it stretches each dot into a rounded
 * bar that grows from dot size to a random height, then restarts with new heights. play sets the
 * playing flag and starts a 384 ms ValueAnimator whose fraction drives onDraw, and the end
 * listener chains the next cycle while playing is still true. stop and onDetachedFromWindow cancel
 * the animator, and stop also redraws the dots at rest. onSizeChanged must run before onDraw
 * because it fills the x positions and the vertical band that the drawing reads.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.Nullable;

import java.util.Random;

public final class SpeechingView extends CustomView {

    /**
     * One colour per dot, indexed in step with paints and heights.
     */
    private static final int[] colors = {
            Color.parseColor("#0092DB"),
            Color.parseColor("#D9261C"),
            Color.parseColor("#FBBD04"),
            Color.parseColor("#34A853")
    };

    private Paint[] paints;
    private RectF rect;
    private boolean playing;

    private float[] xPositions;
    private float top, bottom;
    private float spacing, radius, diameter;

    private float[] heights;
    private float fraction;

    private ValueAnimator animator;

    public SpeechingView(Context context) {
        super(context);
        init(context, null);
    }

    public SpeechingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The casts drop fractions, so spacing and radius are whole pixels.
        spacing = (int) dp2px(8);
        radius = (int) dp2px(4);
        diameter = radius * 2;
        paints = new Paint[4];

        for (int i = 0; i < 4; i++) {
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setColor(colors[i]);
        }
        rect = new RectF();
        heights = new float[4];
    }

    public void play() {
        this.playing = true;
        startAnimation();
    }

    public void stop() {
        this.playing = false;
        cancelAnimation();
        invalidate();
    }

    private void startAnimation() {
        // Cancelling first keeps repeated play calls from running two animators at once.
        cancelAnimation();

        for (int i = 0; i < 4; i++)
            heights[i] = new Random().nextInt((int) (height - diameter)) + diameter;

        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(384);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(this::onAnimatorUpdate);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each cycle is a new animator that starts at fraction 0, so the bars snap back to
                // dots before growing to their new heights.
                if (playing)
                    startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void onAnimatorUpdate(ValueAnimator animation) {
        fraction = animation.getAnimatedFraction();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Listeners are removed before cancel because cancelling a ValueAnimator also calls
            // onAnimationEnd, which would otherwise start the next cycle.
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;

        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 4; i++) {
            if (playing) {
                // Each end moves out by half the extra height times fraction: for a 40 px target
                // and an 8 px diameter, each end gains 16 px at fraction 1 and the bar is 40 px
                // tall, while at fraction 0 it is a circle.
                rect.set(xPositions[i] - radius, top - ((heights[i] - diameter) / 2) * fraction,
                        xPositions[i] + radius, bottom + ((heights[i] - diameter) / 2) * fraction);
                canvas.drawRoundRect(rect, radius, radius, paints[i]);
            } else {
                rect.set(xPositions[i] - radius, top, xPositions[i] + radius, bottom);
                canvas.drawRoundRect(rect, radius, radius, paints[i]);
            }


        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Places the four centres so the group is centred: with w = 200, spacing 8 and radius 4
        // this gives 76, 92, 108 and 124, whose midpoint is 100.
        float initialPositionX = (w - spacing) / 2 - radius * 3 - spacing;

        xPositions = new float[4];
        for (int i = 0; i < 4; i++)
            xPositions[i] = initialPositionX + (radius * 2 + spacing) * i;

        // top and bottom bound a band one diameter tall around the vertical centre, which is the
        // resting size of every dot.
        top = h / 2f - radius;
        bottom = h / 2f + radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact spec, both sides fall back to these dp sizes, even under AT_MOST.
        int defaultHeight = (int) dp2px(40);
        int defaultWidth = (int) dp2px(100);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY)
            heightSize = defaultHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY)
            widthSize = defaultWidth;

        setMeasuredDimension(widthSize, heightSize);
    }
}
