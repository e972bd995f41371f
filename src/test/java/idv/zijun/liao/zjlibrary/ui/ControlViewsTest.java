/*
 * Lays out the library's custom views, drives them with synthetic touches, and checks both the
 * listener events collected in events and pixels of the rendered bitmap. GraphicsMode NATIVE makes
 * Robolectric really draw, so the pixel checks test painted output and not just state. Coordinates
 * in each test rest on the size passed to layout, and the Views helpers supply layout, touches,
 * taps and drawing. Animated views are advanced by running the main looper.
 */
package idv.zijun.liao.zjlibrary.ui;

import static idv.zijun.liao.zjlibrary.ui.Views.draw;
import static idv.zijun.liao.zjlibrary.ui.Views.layout;
import static idv.zijun.liao.zjlibrary.ui.Views.pass;
import static idv.zijun.liao.zjlibrary.ui.Views.tap;
import static idv.zijun.liao.zjlibrary.ui.Views.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import idv.zijun.liao.zjlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final GradientSeekBar.OnProgressChangeListener seekListener = new GradientSeekBar.OnProgressChangeListener() {
        @Override
        public void onScrolling(float progress) {
            events.add("scrolling " + progress);
        }

        @Override
        public void onScrolled(int progress) {
            events.add("scrolled " + progress);
        }
    };

    private static int coloured(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Counts pixels with any alpha, which measures how much of the view is painted whatever
        // the colours.
        return (int) Arrays.stream(pixels).filter(p -> Color.alpha(p) != 0).count();
    }

    @Test
    public void colorScaleBarDragsMapsProgressAndKeepsColourWhileDisabled() {
        ColorScaleBar bar = layout(new ColorScaleBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.csb_isGradient, "false")
                .addAttribute(R.attr.csb_barColor, "#FF00FF00").build()), 300, 40);
        bar.setOnProgressChangeListener(new ColorScaleBar.OnProgressChangeListener() {
            @Override
            public void onScrolling(int progress) {
                events.add("scrolling " + progress);
            }

            @Override
            public void onScrolled(int progress) {
                events.add("scrolled " + progress);
            }
        });
        // The 24 px indicator and 2 px border leave a track from 13 to 287.
        touch(bar, MotionEvent.ACTION_DOWN, 13, 20);
        // Moves outside the track clamp, so x 400 gives 255 and x -5 gives 0; x 150 is 137 px into
        // the 274 px track, exactly half, and half of 255 is 127.5, which the expected list shows
        // as 128.
        touch(bar, MotionEvent.ACTION_MOVE, 400, 20);
        touch(bar, MotionEvent.ACTION_MOVE, -5, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 150, 20);
        touch(bar, MotionEvent.ACTION_UP, 150, 20);
        assertEquals(List.of("scrolling 255", "scrolling 0", "scrolling 128", "scrolled 128"), events);

        // The solid bar is filled up to the indicator; its centre line is 14 px down.
        bar.setProgress(0);
        // At progress 0, x 200 lies right of the indicator, so nothing is painted there; at 255
        // the fill reaches it.
        assertEquals(0, Color.alpha(draw(bar).getPixel(200, 14)));
        bar.setProgress(255);
        assertEquals(0xFF00FF00, draw(bar).getPixel(200, 14));

        // While disabled, the colour change must not show and a touch is expected to be refused.
        bar.setEnable(false);
        bar.setEndColor(Color.BLUE);
        assertEquals(0xFF00FF00, draw(bar).getPixel(200, 14));
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 20, 20));
        bar.setEnable(true);
        bar.setProgress(0);
        // One solid frame is drawn at progress 0 first, so the gradient check below can tell a
        // full-width fill from one that stops at the indicator.
        draw(bar);
        bar.setEndColor(Color.BLUE);
        // The gradient fills the whole bar, not just up to the indicator of the last solid frame.
        int gradient = draw(bar).getPixel(200, 14);
        assertNotEquals(0xFF00FF00, gradient);
        assertEquals(255, Color.alpha(gradient));
    }

    @Test
    public void gradientSeekBarReportsPercentAndSnappedStep() {
        GradientSeekBar bar = layout(new GradientSeekBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gsb_isScaleMove, "true")
                .addAttribute(R.attr.gsb_scaleSize, "10").build()), 224, 40);
        bar.setOnProgressChangeListener(seekListener);
        // The track runs from 14 to 210, so 112 is its middle.
        touch(bar, MotionEvent.ACTION_DOWN, 14, 20);
        // x 112 is 98 px into the 196 px track, which is 50 percent, and with the 10-step scale a
        // release there snaps to step 5.
        touch(bar, MotionEvent.ACTION_MOVE, 112, 20);
        touch(bar, MotionEvent.ACTION_UP, 112, 20);
        // The expected list pairs each tap with the step then held: 3 after setProgress(30), still
        // 3 after the out-of-range 150 and -1, nothing while disabled, and 10 after re-enabling.
        bar.setProgress(30);
        tap(bar, 50, 20);
        bar.setProgress(150);
        bar.setProgress(-1);
        tap(bar, 50, 20);
        bar.setEnable(false);
        tap(bar, 50, 20);
        bar.setEnable(true);
        tap(bar, 50, 20);

        assertEquals(List.of("scrolling 50.0", "scrolled 5", "scrolled 3", "scrolled 3", "scrolled 10"), events);
    }

    @Test
    public void gradientSeekBarWithoutSnappingStepsWithItsProgress() {
        GradientSeekBar bar = layout(new GradientSeekBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gsb_showScale, "true")
                .addAttribute(R.attr.gsb_progress, "42").build()), 224, 40);
        bar.setOnProgressChangeListener(seekListener);
        // Without snapping, a tap reports the stored progress in tenths with the remainder
        // dropped, so 42 gives 4 and 55 gives 5; after the enable toggle the step reads 10.
        tap(bar, 50, 20);
        bar.setProgress(55);
        tap(bar, 50, 20);
        bar.setEnable(false);
        bar.setEnable(true);
        tap(bar, 50, 20);

        assertEquals(List.of("scrolled 4", "scrolled 5", "scrolled 10"), events);
    }

    @Test
    public void sampleSizeHalvesToTheRequestAndKeepsFullSizeWithoutOne() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 2000;
        options.outHeight = 1000;
        CustomView view = new VisualizerView(context);
        // Halving the 1000 px height twice reaches the 250 px request, hence 4; a width request of
        // 0 does not limit it, and a request of 0 by 0 keeps 1.
        assertEquals(4, view.calculateInSampleSize(options, 0, 250));
        assertEquals(1, view.calculateInSampleSize(options, 0, 0));
    }

    @Test
    public void gradientSeekBarFromCodeSnapsToTenSteps() {
        GradientSeekBar bar = layout(new GradientSeekBar(context), 224, 40);
        // setScaleMove from code is expected to act like the attribute, snapping 50 percent to
        // step 5; a move with no preceding down still reports scrolling.
        bar.setScaleMove(true);
        bar.setOnProgressChangeListener(seekListener);
        touch(bar, MotionEvent.ACTION_MOVE, 112, 20);
        touch(bar, MotionEvent.ACTION_UP, 112, 20);

        assertEquals(List.of("scrolling 50.0", "scrolled 5"), events);
    }

    @Test
    public void roundColorButtonReportsFillAndLimitsWidth() {
        RoundColorButton button = layout(new RoundColorButton(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rcb_backgroundColor, "#FF00FF00")
                .addAttribute(R.attr.rcb_limitWidth, "200px").build()), 400, 400);
        button.setListener(color -> events.add("color " + Integer.toHexString(color)));
        tap(button, 100, 40);

        // The 200 px limit caps the 400 px layout width; y 45 below is half the 90 px height,
        // where the fill colour is expected.
        assertEquals(200, button.getWidth());
        assertEquals(90, button.getHeight());
        assertEquals(List.of("color ff00ff00"), events);
        assertEquals(0xFF00FF00, draw(button).getPixel(100, 45));
    }

    @Test
    public void wheelProgressViewReportsSignedSteps() {
        WheelProgressView wheel = layout(new WheelProgressView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.middle_line_color, "#FF0000FF").build()), 330, 40);
        wheel.setOnScrollingListener(new WheelProgressView.OnScrollingListener() {
            @Override
            public void onScroll(float delta, float totalDistance) {
                events.add("scroll " + delta + " " + totalDistance);
            }

            @Override
            public void onScrollStart() {
                events.add("start");
            }

            @Override
            public void onScrollEnd() {
                events.add("end");
            }
        });
        // The delta has the opposite sign to the finger, so right by 30 gives -30; the repeated
        // move to 130 gives no event, and 10 back gives +10 for a total of -20.
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 20);
        touch(wheel, MotionEvent.ACTION_MOVE, 130, 20);
        touch(wheel, MotionEvent.ACTION_MOVE, 130, 20);
        touch(wheel, MotionEvent.ACTION_MOVE, 120, 20);
        touch(wheel, MotionEvent.ACTION_UP, 120, 20);

        assertEquals(List.of("start", "scroll -30.0 -30.0", "scroll 10.0 -20.0", "end"), events);
        // x 165 is the middle of 330, where the middle line is expected in the attribute's blue.
        assertEquals(Color.BLUE, draw(wheel).getPixel(165, 20));
    }

    @Test
    public void wheelProgressViewDrawsLinesAtTheSetWidth() {
        // 32 lines leave 20 px margins in 1000 px, so the second line is centred at x 60.
        WheelProgressView wheel = layout(new WheelProgressView(context), 1000, 40);
        wheel.setLineWidth(10);
        // x 64 lies inside a 10 px line centred at 60, which spans 55 to 65.
        assertTrue(Color.alpha(draw(wheel).getPixel(64, 20)) > 0);
    }

    @Test
    public void speechingViewStretchesWhilePlayingAndRestsOnStop() {
        SpeechingView view = layout(new SpeechingView(context), 100, 40);
        int rest = coloured(draw(view));
        view.play();
        // The bars loop while playing, so the looper never idles: run its frames one by one.
        long start = SystemClock.uptimeMillis();
        // The 10000 cap ends the loop even if the clock stops moving; otherwise about 330 ms of
        // frames run.
        for (int i = 0; i < 10000 && SystemClock.uptimeMillis() < start + 330; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        int playing = coloured(draw(view));
        view.stop();

        assertTrue(rest > 0);
        assertTrue(playing + " > " + rest, playing > rest);
        // After stop, the painted area must match the rest state exactly.
        assertEquals(rest, coloured(draw(view)));
    }

    @Test
    public void tracingViewReportsPhasesAndClearsTheTrail() throws Exception {
        TracingView view = layout(new TracingView(context), 100, 100);
        view.setOnTracingListener(new TracingView.OnTracingListener() {
            @Override
            public void onTouchDown(float x, float y) {
                events.add("down " + x + " " + y);
            }

            @Override
            public void onMoving(float dx, float dy) {
                events.add("moving " + dx + " " + dy);
            }

            @Override
            public void onClick(float dx, float dy) {
                events.add("click " + dx + " " + dy);
            }

            @Override
            public void onTouchUp(float x, float y) {
                events.add("up " + x + " " + y);
            }
        });
        touch(view, MotionEvent.ACTION_DOWN, 10, 50);
        pass(150);
        // The move reports its offset from the down point, 50 px to the right and 0 down.
        touch(view, MotionEvent.ACTION_MOVE, 60, 50);
        touch(view, MotionEvent.ACTION_UP, 60, 50);
        // The trail is painted along the path right after release and must be gone 400 ms later.
        assertTrue(Color.alpha(draw(view).getPixel(20, 50)) > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, Color.alpha(draw(view).getPixel(20, 50)));

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // A 5 by 2 px touch is expected to give a click with its offset instead of an up event.
        touch(view, MotionEvent.ACTION_UP, 15, 12);
        assertEquals(List.of("down 10.0 50.0", "moving 50.0 0.0", "up 60.0 50.0", "down 10.0 10.0", "click 5.0 2.0"), events);
    }

    @Test
    public void visualizerViewDrawsBarsFromBytes() {
        VisualizerView view = layout(new VisualizerView(context), 480, 200);
        view.init();
        // Magnitude 0 gives a full-height bar and magnitude 128 none.
        view.setBytes(new byte[480]);
        // (5, 199) is on the bottom row, where every bar begins.
        assertTrue(Color.alpha(draw(view).getPixel(5, 199)) > 0);
        byte[] quiet = new byte[480];
        Arrays.fill(quiet, (byte) -128);
        view.setBytes(quiet);
        assertEquals(0, Color.alpha(draw(view).getPixel(5, 199)));
    }
}
