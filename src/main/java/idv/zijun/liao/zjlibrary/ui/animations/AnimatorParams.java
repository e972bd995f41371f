/*
 * Plays a circular reveal together with a background colour fade on a view once it is next laid
 * out, with the reveal geometry taken from a parcelable settings object. register attaches a
 * one-shot layout listener. When that listener fires, the reveal and the colour animator start
 * back to back with the same 512 ms duration, so they finish together. RevealAnimationSetting
 * carries the centre and size across a Parcel, and its reader and writer must keep the same field
 * order.
 */
package idv.zijun.liao.zjlibrary.ui.animations;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.ColorInt;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

@Deprecated
@SuppressWarnings({"unused", "WeakerAccess"})
public class AnimatorParams
{
    // Plays a circular reveal plus a background colour fade from startColor to endColor on
    // targetView, starting at its next layout pass rather than immediately.
    public static void register(Context context,final View targetView, final RevealAnimationSetting setting,final int startColor,final int endColor)
    {
        targetView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed first so the listener fires once; otherwise every later layout pass of
                // the view would start both animations again.
                v.removeOnLayoutChangeListener(this);

                final int cX = setting.getCenterX();
                final int cY = setting.getCenterY();
                final int w = setting.getWidth();
                final int h = setting.getHeight();

                // One duration for both the reveal and the colour fade keeps them in step. The
                // reveal radius grows from 0 to the diagonal of the setting's width and height,
                // e.g. 300 by 400 gives 500, with the squares summed in int before the square
                // root.
                int duration = 512;

                // Android 5.0+
                Animator revealAnimator = ViewAnimationUtils.createCircularReveal(v, cX, cY, 0, (float) Math.sqrt(w * w + h * h));
                revealAnimator.setDuration(duration);
                revealAnimator.setInterpolator(new FastOutSlowInInterpolator());
                revealAnimator.start();

                // Starts right after the reveal on the same view, so both run side by side over
                // the same duration.
                animateBackgroundColor(targetView, startColor, endColor, duration);


            }
        });
    }

    // ArgbEvaluator blends the alpha, red, green and blue channels separately; interpolating the
    // packed colour ints as plain numbers would pass through unrelated colours.
    private static void animateBackgroundColor(View view, @ColorInt int from, @ColorInt int to, int duration) {
        ValueAnimator backAnimator = new ValueAnimator();
        backAnimator.setIntValues(from, to);
        backAnimator.setEvaluator(new ArgbEvaluator());
        backAnimator.addUpdateListener(valueAnimator -> updateBackgroundColor(view, valueAnimator));
        backAnimator.setDuration(duration);
        backAnimator.start();
    }

    // The cast holds because int values run through ArgbEvaluator produce Integer animated values.
    private static void updateBackgroundColor(View view, ValueAnimator valueAnimator) {
        view.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
    }


    // Holds the reveal centre and the width and height used for the radius; all four default to 0,
    // which makes the reveal radius 0.
    public static class RevealAnimationSetting implements Parcelable{
        int centerX;
        int centerY;
        int width;
        int height;

        public static final Parcelable.Creator<RevealAnimationSetting> CREATOR = new Parcelable.Creator<RevealAnimationSetting>() {
            @Override
            public RevealAnimationSetting createFromParcel(Parcel source) {
                // Reads in the same order writeToParcel writes: centre X, centre Y, width, height;
                // changing one order without the other swaps the values.
                RevealAnimationSetting setting = new RevealAnimationSetting();
                setting.setCenterX(source.readInt());
                setting.setCenterY(source.readInt());
                setting.setWidth(source.readInt());
                setting.setHeight(source.readInt());

                return setting;
            }

            @Override
            public RevealAnimationSetting[] newArray(int size) {
                return new RevealAnimationSetting[size];
            }
        };

        public int getCenterX() {return centerX;}
        public void setCenterX(int centerX) {this.centerX = centerX;}
        public int getCenterY() {return centerY;}
        public void setCenterY(int centerY) {this.centerY = centerY;}
        public int getWidth() {return width;}
        public void setWidth(int width) {this.width = width;}
        public int getHeight() {return height;}
        public void setHeight(int height) {this.height = height;}


        /**
         * Returns 0 because only ints are written and no file descriptors.
         */
        @Override
        public int describeContents() {return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(centerX);
            dest.writeInt(centerY);
            dest.writeInt(width);
            dest.writeInt(height);
        }
    }
}
