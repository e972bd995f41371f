package idv.zijun.liao.zjlibrary.ui.animations;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing. Override only the ones needed.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {}

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
