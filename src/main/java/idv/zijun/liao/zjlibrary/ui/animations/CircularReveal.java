/*
 * Reveals a view in a growing circle centred on coordinates passed in an Intent's extras, and can
 * later shrink it back to that centre and finish the activity with no exit transition. The
 * constructor hides the view and defers the reveal to the first global layout, because width and
 * height are 0 until then and the radius would be 0.
 */
package idv.zijun.liao.zjlibrary.ui.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

/**
 * 具有圆形显示动画的activity。
 */
public class CircularReveal{
    private final View view;
    private int centerX;
    private int centerY;
    private Activity activity;
    public static final String EXTRA_CIRCULAR_REVEAL_X = "EXTRA_CIRCULAR_REVEAL_X";
    public static final String EXTRA_CIRCULAR_REVEAL_Y = "EXTRA_CIRCULAR_REVEAL_Y";


    public CircularReveal(View view, Intent intent, Activity activity){
        this.view = view;
        this.activity = activity;

        // Without both extras the view is shown at once and no reveal runs; centerX and centerY
        // stay 0, so a later unRevealActivity collapses toward the top-left corner.
        if (!intent.hasExtra(EXTRA_CIRCULAR_REVEAL_X)||!intent.hasExtra(EXTRA_CIRCULAR_REVEAL_Y)){
            view.setVisibility(View.VISIBLE);
            return;
        }
        //为了在开始时隐藏视图以免闪光
        view.setVisibility(View.INVISIBLE);

        centerX = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_X, 0);
        centerY = intent.getIntExtra(EXTRA_CIRCULAR_REVEAL_Y, 0);

        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    revealActivity(centerX, centerY);
                    // Removed after the first call so later layouts do not replay the reveal.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void revealActivity(int x, int y) {
        // The final radius is 1.1 times the longer side, e.g. 1080 by 1920 gives 2112.
        float finalRadius = (float) (Math.max(view.getWidth(), view.getHeight()) * 1.1);

        // 创建圆形显示动画。
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, x, y, 0, finalRadius);
        circularReveal.setDuration(300L);
        circularReveal.setInterpolator(new AccelerateInterpolator());

        // 使视图可见。
        view.setVisibility(View.VISIBLE);
        circularReveal.start();
    }

    public void unRevealActivity() {
        float finalRadius = (float) (Math.max(view.getWidth(), view.getHeight()) * 1.1);

        // 创建圆形显示动画。
        Animator circular = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, finalRadius, 0);
        circular.setDuration(300L);
        circular.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is kept invisible after the clip ends so the full view does not show
                // again before finish takes effect; overridePendingTransition(0, 0) drops the
                // default exit animation.
                view.setVisibility(View.INVISIBLE);
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        });

        circular.start();
    }

}
