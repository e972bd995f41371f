/*
 * Tests animation helpers under Robolectric's paused main looper. Time moves only through idleFor,
 * which runs every task due in the given span, or through runOneTask, which lets a test stop
 * partway through an animation. CircularReveal and AnimatorParams.register are checked across
 * layout passes, FabAnimation is checked for ignoring a request that comes while the other
 * direction is still running, and AnimatorPath with PathEvaluator is checked against worked line
 * and Bezier values.
 */
package idv.zijun.liao.zjlibrary.ui.animations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {

    private static void idle(long millis) {
        // Moves the looper clock forward and runs each task that falls due, including animation
        // frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View content(Activity activity) {
        // A FrameLayout set as the content view is attached to the window, so it gets measured and
        // laid out.
        View view = new FrameLayout(activity);
        activity.setContentView(view);
        return view;
    }

    @Test
    public void circularRevealShowsAfterLayoutAndUnrevealFinishes() {
        Intent intent = new Intent().putExtra(CircularReveal.EXTRA_CIRCULAR_REVEAL_X, 10)
                .putExtra(CircularReveal.EXTRA_CIRCULAR_REVEAL_Y, 20);
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        View view = content(activity);
        CircularReveal reveal = new CircularReveal(view, activity.getIntent(), activity);
        // The view stays hidden until the first layout lets the reveal start.
        assertEquals(View.INVISIBLE, view.getVisibility());
        idle(10);
        assertEquals(View.VISIBLE, view.getVisibility());

        reveal.unRevealActivity();
        // 400 ms lets the un-reveal run to its end, when the view is hidden and the activity
        // finishes.
        idle(400);
        assertEquals(View.INVISIBLE, view.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void circularRevealWithoutExtrasShowsAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = content(activity);
        view.setVisibility(View.INVISIBLE);
        // With no centre in the intent, the view is shown at once instead of waiting for layout.
        new CircularReveal(view, new Intent(), activity);

        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /** Runs the main looper's tasks one at a time, so a running animation can be caught midway. */
    private static void runUntil(BooleanSupplier done) {
        // The cap of 10000 tasks stops the loop if the condition never holds, and the assertions
        // that follow then fail.
        for (int i = 0; i < 10000 && !done.getAsBoolean(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void registerAnimatesBackgroundAfterNextLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> colours = new ArrayList<>();
        // This subclass logs every background colour set, so the colour the animation starts from
        // can be checked.
        View view = new FrameLayout(activity) {
            @Override
            public void setBackgroundColor(int color) {
                colours.add(color);
                super.setBackgroundColor(color);
            }
        };
        activity.setContentView(view);
        // The first layout is finished before register is called, so only a later layout can
        // trigger it.
        idle(10);
        AnimatorParams.RevealAnimationSetting setting = new AnimatorParams.RevealAnimationSetting();
        setting.setCenterX(5);
        setting.setWidth(30);
        setting.setHeight(40);
        AnimatorParams.register(activity, view, setting, Color.RED, Color.BLUE);
        idle(600);
        // Without a new layout pass nothing is animated, even after 600 ms.
        assertTrue(colours.isEmpty());

        // Requesting a layout gives the next layout pass that register waits for.
        view.requestLayout();
        idle(600);
        assertEquals(Color.RED, (int) colours.get(0));
        // The animation starts at the first colour and leaves the second colour as a ColorDrawable
        // background.
        assertEquals(Color.BLUE, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void fabAnimationPlaysAndReversesOneAtATime() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        BottomNavigationView bar = new BottomNavigationView(activity);
        bar.setVisibility(View.INVISIBLE);
        FloatingActionButton fab = new FloatingActionButton(activity);
        root.addView(bar, new FrameLayout.LayoutParams(300, 60));
        root.addView(fab, new FrameLayout.LayoutParams(40, 40));
        activity.setContentView(root);
        idle(10);
        FabAnimation animation = new FabAnimation(bar, fab, 100f);
        // With a 300 px bar and a 40 px button, endX is -300/3 + 40/2 = -80.
        float endX = -bar.getWidth() / 3f + fab.getWidth() / 2f;

        animation.play();
        runUntil(() -> bar.getVisibility() == View.VISIBLE);
        // The reverse comes while play is still running, and the end state shows it was ignored.
        animation.reversePlay();
        idle(600);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(endX, fab.getTranslationX(), 0.01f);
        assertEquals(100f, fab.getTranslationY(), 0.01f);
        // After play the button sits at (endX, 100) and is fully transparent.
        assertEquals(0f, fab.getAlpha(), 0.01f);

        animation.reversePlay();
        // The loop waits until reverse has moved the button, and the play request that follows is
        // ignored.
        runUntil(() -> fab.getTranslationX() != endX);
        animation.play();
        idle(600);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(0f, fab.getTranslationX(), 0f);
        assertEquals(0f, fab.getTranslationY(), 0f);
        // After reverse the bar is hidden again and the button is back at rest, opaque and
        // untranslated.
        assertEquals(1f, fab.getAlpha(), 0f);
    }

    @Test
    public void pathEvaluatesMoveLineAndCurve() {
        AnimatorPath path = new AnimatorPath();
        path.moveTo(0, 0);
        path.lineTo(10, 20);
        path.curveTo(0, 100, 100, 100, 100, 0);
        // The three points are the move to (0, 0), the line to (10, 20), and the curve ending at
        // (100, 0).
        PathPoint[] points = path.getPoints().toArray(new PathPoint[0]);
        PathEvaluator evaluator = new PathEvaluator();

        PathPoint line = evaluator.evaluate(0.5f, points[0], points[1]);
        // At t = 0.5 the cubic weights are 1/8, 3/8, 3/8, 1/8. With start (10, 20), controls (0,
        // 100) and (100, 100), and end (100, 0), x = 1.25 + 0 + 37.5 + 12.5 = 51.25 and y = 2.5 +
        // 37.5 + 37.5 + 0 = 77.5.
        PathPoint curve = evaluator.evaluate(0.5f, points[1], points[2]);
        // Evaluating toward a move point jumps straight to it, giving (0, 0) at the halfway point.
        PathPoint move = evaluator.evaluate(0.5f, points[2], points[0]);
        assertEquals(5f, line.mX, 0.001f);
        assertEquals(10f, line.mY, 0.001f);
        assertEquals(51.25f, curve.mX, 0.001f);
        assertEquals(77.5f, curve.mY, 0.001f);
        assertEquals(100f, evaluator.evaluate(1f, points[1], points[2]).mX, 0.001f);
        assertEquals(0f, move.mX, 0.001f);
        // The evaluated point is returned with the MOVE type, even when it was computed along a
        // curve.
        assertEquals(PathPoint.MOVE, curve.type);
    }
}
