/*
 * Base view holding an enable flag, the current size and helpers for subclasses. The helpers give
 * the distance and clockwise angle of a touch from the view center, decode bitmaps in two passes
 * with a power-of-two sample size, and convert dp and sp to pixels. width and height are filled by
 * onSizeChanged, so the geometry helpers only measure from the real center after the first layout.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 定义基础View 链接的父类
 */

public abstract class CustomView extends View {
    /**
     * Subclasses check this before reacting to input; setEnable also redraws so the disabled state
     * can be shown.
     */
    protected boolean mEnable = true;   //view点击事件可控制
    protected int width;
    protected int height;
    protected long startTime;
    protected long endTime;

    public CustomView(Context context) {
        super(context);
    }

    public CustomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        invalidate();
    }

    //获取当前点击位置 距中心点的距离
    protected float getDistance(float eventX, float eventY) {
        float centerX = width / 2f;
        float centerY = height / 2f;

        float dx = eventX - centerX;
        float dy = eventY - centerY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
    //获取当前点击位置 距中心点夹角
    protected float getAngle(float offsetDegree, float eventX, float eventY) {
        // 获取圆心坐标
        float centerX = width / 2f;
        float centerY = height / 2f;

        float diffX = eventX - centerX;
        float diffY = eventY - centerY;

        double distance = Math.sqrt(diffX * diffX + diffY * diffY);  // 距中心点的距离
        // Cosine is taken against the downward y axis, since screen y grows downward. A touch
        // exactly at the center gives distance 0, and this division yields NaN.
        double cos = diffY / distance;
        double acos = Math.acos(cos);   // 夹角
        float angle = (float) Math.toDegrees(acos);  // 弧度转角度

        //调整当前点击点角度(0-360)的偏移量
        if (eventX > centerX) {
            // acos only covers 0 to 180, so points right of center are mirrored into the other
            // half, making angles grow clockwise. With offset 0 the right side gives 270 + 180 -
            // 360 = 90 and the left side gives 90 + 180 = 270.
            angle = 360f - angle;
        }

        // Example with offset 0: straight below gives 0 + 180 = 180, and straight above gives 180
        // + 180 = 360, which wraps to 0.
        angle  = angle + 180 + offsetDegree;
        //为保证偏移后依然在0-360范围内
        if (angle >= 360) {
            // A single subtraction keeps the result in [0, 360) only while offsetDegree lies
            // between -180 and 180.
            angle = angle - 360;
        }
        return angle;
    }

    //查看图片缩放大小
    public int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight) {
        //获得图片的实际尺寸
        final int height = options.outHeight;
        final int width = options.outWidth;
        //初始值为1
        int inSampleSize = 1;
        // The sample size stays 1 unless the image is larger than requested in at least one
        // direction.
        if (height > reqHeight || width > reqWidth) {
            //计算出宽高实际尺寸对应所需宽高的比例
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            //选择宽高的最小比例作为inSampleSize的值，保证最终图片的宽高大于等于ImageView的宽高，图片就不会被拉伸
            // A zero request leaves that side free; with both zero the image keeps its full size.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth && reqHeight >= 0 && reqWidth >= 0 && (reqHeight > 0 || reqWidth > 0)) {
                // Doubles in powers of two. For a 4000 x 3000 image and a 1000 x 750 request, the
                // halves 2000 and 1500 pass at 1 and 2 and fail at 4, so 4 is returned and the
                // image decodes at 1000 x 750.
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    //压缩图片
    public Bitmap decodeSampledBitmapFromResource(Resources res, int drawableId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 不去真的解析图片，只是获取图片的头部信息，包含宽高等
        // The first pass fills only outWidth and outHeight. The second pass decodes pixels at the
        // chosen sample size, so inJustDecodeBounds must be reset in between.
        BitmapFactory.decodeResource(res, drawableId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, drawableId, options);
    }
    
    public float dp2px(int value) {
        // Scales by the display density, for example 10 at density 2 gives 20 px; sp2px also
        // applies the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    public float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }

}
