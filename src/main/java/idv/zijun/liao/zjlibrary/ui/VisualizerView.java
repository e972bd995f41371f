/*
 * Renders a byte array as a row of 48 vertical bars rising from the bottom edge, then scatters a
 * random number of randomly placed rings over the upper two thirds on every frame. setBytes stores
 * the data and requests a redraw. init creates the paints, and nothing is drawn while mBytes is
 * null.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import java.util.Random;

public class VisualizerView extends CustomView {
    protected Paint mPaint;
    private Paint accentPaint, ringPaint;
    protected float mDensity = 48;// 显示密度
    protected byte[] mBytes;
    private int gap;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDensity = 48;
        gap = 8;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.CYAN);
        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setStyle(Paint.Style.STROKE);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradients are centred on the size the view has when init runs, so calling it after
        // layout centres them on the view.
        SweepGradient gradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f, new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED}, null);
        mPaint.setShader(gradient);
        mPaint.setAlpha(96);
        ringPaint.setShader(gradient);
        gradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f, new int[]{Color.CYAN, Color.GREEN, Color.YELLOW}, null);
        accentPaint.setShader(gradient);
        accentPaint.setAlpha(128);

        accentPaint.setStrokeWidth(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null)
            return;

        float barWidth = getWidth() / mDensity;
        float div = mBytes.length / mDensity;
        mPaint.setStrokeWidth(barWidth - gap);
        for (float i = 0; i < mDensity; i++) {
            // Samples the array evenly: with 1024 bytes div is about 21.33, so bar 47 reads index
            // 1003.
            int bytePosition = (int) Math.ceil(i * div);
            // The wrapped byte sets the bar's top: a sample of 0 becomes -128 and gives a top of
            // 0, a full-height bar; 64 becomes -64 and gives a top halfway down; -128 becomes 0
            // and gives no bar.
            int top = getHeight() + ((byte) (Math.abs(mBytes[bytePosition]) + 128)) * getHeight() / 128;
            float barX = i * barWidth + barWidth / 2;
            canvas.drawLine(barX, getHeight(), barX, top, mPaint);
        }


        final int minRadius = 8;
        final int radiusRange = 24;
        // The integer division comes first: a 100 px height gives 33 * 2 = 66.
        final int maxHeight = getHeight() / 3 * 2;
        // The bound is redrawn at every check, so each frame draws between two and nine rings.
        for (int i = 0; i < new Random().nextInt(8) + 2; i++) {
            canvas.drawCircle(new Random().nextInt(getWidth()), new Random().nextInt(maxHeight),
                    new Random().nextInt(radiusRange) + minRadius, ringPaint);
        }
        for (int i = 0; i < new Random().nextInt(8) + 2; i++) {
            canvas.drawCircle(new Random().nextInt(getWidth()), new Random().nextInt(maxHeight),
                    new Random().nextInt(radiusRange) + minRadius, accentPaint);
        }
    }

    public void setBytes(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }
}
