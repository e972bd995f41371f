/*
 * Swaps a floating action button for a bottom navigation bar and back. play runs three animators
 * together: the fab follows a cubic curve from its rest position to a point set by the bar width
 * and fabOffsetY, the fab fades out, and after 125 ms the bar reveals as a circle from its centre.
 * reversePlay mirrors this by hiding the bar first and then bringing the fab back, and its end
 * listener resets the fab to rest. The bar's visibility and the two stored AnimatorSets decide
 * which call may run, so neither starts while either set is running.
 */
package idv.zijun.liao.zjlibrary.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.Keep;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 浮动按钮与底部工具栏之间的切换动画：浮动按钮沿曲线移动并淡出，底部工具栏以圆形显示动画出现。
 */
@Deprecated
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class FabAnimation{
    private BottomNavigationView bottomNavigationView;
    private FloatingActionButton fab;
    // Vertical translation of the fab at the end of the curve, relative to its laid-out position.
    private float fabOffsetY;
    // The most recently built sets, kept so play and reversePlay can refuse to start while one is
    // running.
    private AnimatorSet showAnimatorSet, hideAnimatorSet;


    public FabAnimation(BottomNavigationView bottomNavigationView,FloatingActionButton fab,float fabOffsetY) {
        this.bottomNavigationView = bottomNavigationView;
        this.fab = fab;
        this.fabOffsetY = fabOffsetY;
    }

    // Does nothing if the bar is already shown, or a show or a hide is running. The reveal is
    // delayed 125 ms, so the fab starts moving and fading first.
    public void play(){
        if (bottomNavigationView.getVisibility() == View.VISIBLE){ return; }
        if (showAnimatorSet != null && showAnimatorSet.isStarted() ) { return; }
        if (hideAnimatorSet != null && hideAnimatorSet.isStarted()) { return; }


        Animator pathAnimator = createFabShowPathAnimator(fab, bottomNavigationView);
        ObjectAnimator fadeAnimator = createFabFadeOutAnimator();
        Animator revealShowAnimator = createRevealShowAnimator(bottomNavigationView);

        showAnimatorSet = new AnimatorSet();
        showAnimatorSet.playTogether(pathAnimator,fadeAnimator,revealShowAnimator);
        showAnimatorSet.start();

    }

    // Runs only while the bar is visible and no set is running.
    public void reversePlay(){
        if (bottomNavigationView.getVisibility() != View.VISIBLE){ return; }
        if (hideAnimatorSet != null && hideAnimatorSet.isStarted()) { return; }
        if (showAnimatorSet != null && showAnimatorSet.isStarted()) { return; }

        Animator pathAnimator = createFabHidePathAnimator(fab, bottomNavigationView);
        ObjectAnimator fadeAnimator = createFabFadeInAnimator();
        Animator revealHideAnimator = createRevealHideAnimator(bottomNavigationView);


        hideAnimatorSet = new AnimatorSet();
        hideAnimatorSet.playTogether(pathAnimator,fadeAnimator, revealHideAnimator);
        hideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Puts both views back in the state play expects: bar hidden, and fab at full
                // alpha with zero translation.
                bottomNavigationView.setVisibility(View.INVISIBLE);
                fab.setVisibility(View.VISIBLE);
                fab.setAlpha(1f);
                fab.setTranslationX(0f);
                fab.setTranslationY(0f);
            }
        });
        hideAnimatorSet.start();
    }

    private ObjectAnimator createFabFadeOutAnimator(){
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(fab, "alpha", 1f, 0f);
        fadeAnim.setDuration(256);
        return fadeAnim;
    }

    private ObjectAnimator createFabFadeInAnimator(){
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(fab, "alpha", 0f, 1f);
        fadeAnim.setDuration(256);
        fadeAnim.setStartDelay(125);
        return fadeAnim;
    }

    private Animator createFabShowPathAnimator(final View view, View bottomBar) {
        // The horizontal end offset is a third of the bar width to the left, moved back right by
        // half the fab width, e.g. a 1080 bar and a 168 fab give -360 + 84 = -276.
        float endX = -bottomBar.getWidth() / 3f + view.getWidth() / 2f;
        float endY = fabOffsetY;

        AnimatorPath path = new AnimatorPath();
        path.moveTo(0f, 0f);
        // Control points (0, endY) and (endX / 2, endY) make the fab drop toward endY first and
        // then slide sideways along it.
        path.curveTo(0f, endY, endX / 2, endY, endX, endY);

        // The two path points are the keyframes; PathEvaluator curves between them, and each value
        // reaches setFabLoc through the fabLoc property.
        ObjectAnimator animator = ObjectAnimator.ofObject(this, "fabLoc",
                new PathEvaluator(), path.getPoints().toArray());

        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.setDuration(256);

        return animator;
    }

    // 创建路径动画以隐藏浮动工具条。
    private Animator createFabHidePathAnimator(final View view, View bottomBar) {
        float endX = -bottomBar.getWidth() / 3f + view.getWidth() / 2f;
        float endY = fabOffsetY;

        AnimatorPath path = new AnimatorPath();
        path.moveTo(endX, endY);
        // The same curve run backward, ending at translation (0, 0), which is the fab's rest
        // position.
        path.curveTo(endX / 2, endY, 0f, endY, 0f, 0f);

        ObjectAnimator animator = ObjectAnimator.ofObject(this, "fabLoc",
                new PathEvaluator(), path.getPoints().toArray());

        animator.setInterpolator(new FastOutLinearInInterpolator());
        animator.setDuration(256);
        // Delayed 125 ms so the bar's shrinking reveal starts before the fab returns, matching the
        // delayed fade-in.
        animator.setStartDelay(125);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the fab when its path starts; its alpha is still 0 from play until the
                // fade-in raises it.
                view.setVisibility(View.VISIBLE);
            }
        });

        return animator;
    }


    private Animator createRevealShowAnimator(final View toView) {

        int cX = toView.getWidth() / 2;
        int cY = toView.getHeight() / 2;

        // Half the bar's diagonal is the distance from the centre to each corner, so the circle
        // covers the whole bar; e.g. 1080 by 168 gives cX 540, cY 84 and a radius of about 546.5.
        float finalRadius = (float) Math.hypot(cX, cY);

        Animator anim = ViewAnimationUtils.createCircularReveal(toView,cX,cY,0f,finalRadius);
        anim.setDuration(256);

        anim.setStartDelay(125);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bar is not visible when play starts, so it is shown only as the clip begins.
                toView.setVisibility(View.VISIBLE);
            }
        });

        return anim;
    }

    private static Animator createRevealHideAnimator(final View toView){

        int cX = toView.getWidth() / 2;
        int cY = toView.getHeight() / 2;

        float finalRadius = (float) Math.hypot(cX, cY);

        Animator anim = ViewAnimationUtils.createCircularReveal(toView,cX,cY,finalRadius,0f);
        anim.setDuration(256);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The clip is removed when the animation ends, so without hiding the bar it would
                // reappear at full size.
                toView.setVisibility(View.INVISIBLE);
            }
        });
        return anim;
    }

    // 由 ObjectAnimator 以 "fabLoc" 屬性名透過反射呼叫。
    @Keep
    public void setFabLoc(PathPoint newLoc) {
        // Translations are relative to the fab's layout position, so point (0, 0) is where the fab
        // rests.
        fab.setTranslationX(newLoc.mX);
        fab.setTranslationY(newLoc.mY);
    }


}
