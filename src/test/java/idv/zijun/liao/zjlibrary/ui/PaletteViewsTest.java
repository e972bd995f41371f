/*
 * Tests the colour-picking views with native graphics. Each view is laid out at a fixed size,
 * touched with synthetic events through the Views helpers, and then drawn, so that a reported
 * colour can be checked against the pixel drawn at the same point. Two shared listeners turn every
 * callback into a string in events, so a whole interaction is checked with one list comparison.
 * DoublePiePaletteView is built from attributes and needs finishInflate before layout, because its
 * children are added at that point.
 */
package idv.zijun.liao.zjlibrary.ui;

import static idv.zijun.liao.zjlibrary.ui.Views.draw;
import static idv.zijun.liao.zjlibrary.ui.Views.finishInflate;
import static idv.zijun.liao.zjlibrary.ui.Views.layout;
import static idv.zijun.liao.zjlibrary.ui.Views.pass;
import static idv.zijun.liao.zjlibrary.ui.Views.tap;
import static idv.zijun.liao.zjlibrary.ui.Views.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import idv.zijun.liao.zjlibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The views that read back their own pixels, so they run with native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaletteViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * Integer.toHexString prints the colour's 32 bits with no leading zeros, so opaque colours
     * start with ff.
     */
    private final PiePaletteView.OnColorSelectListener pieListener = new PiePaletteView.OnColorSelectListener() {
        @Override
        public void onPaletteSelect(@NonNull String selection, int color) {
            events.add("palette " + selection + " " + Integer.toHexString(color));
        }

        @Override
        public void onPieSelect(int index, int color) {
            events.add("pie " + index + " " + Integer.toHexString(color));
        }

        @Override
        public void onCenterSelect(@NonNull PiePaletteView pie, float angle) {
            events.add("center");
        }

        @Override
        public void onDismiss() {
            events.add("dismiss");
        }
    };

    /**
     * The hex colour is logged exactly as the view passes it, not formatted here.
     */
    private final DoublePiePaletteView.OnSelectListener doubleListener = new DoublePiePaletteView.OnSelectListener() {
        @Override
        public void onPieSelect(int deviceType, String hexColor, int position) {
            events.add("pie " + deviceType + " " + hexColor + " " + position);
        }

        @Override
        public void onDismiss() {
            events.add("dismiss");
        }
    };

    @Test
    public void paletteViewReportsThePixelReleasedInsideTheDisc() {
        // A 400 px square puts the disc's centre at (200, 200).
        PaletteView palette = layout(new PaletteView(context), 400, 400);
        palette.setOnColorSelectListener(color -> events.add(Integer.toHexString(color)));
        // The first release is 100 px right of the centre and is reported. The second is 195 px
        // right of the centre, and the single event shows it falls outside the disc.
        touch(palette, MotionEvent.ACTION_UP, 300, 200);
        touch(palette, MotionEvent.ACTION_UP, 395, 200);
        int drawn = draw(palette).getPixel(300, 200);
        // Once disabled, the view no longer consumes a release, even at a point that was reported
        // before.
        palette.setEnable(false);

        assertFalse(touch(palette, MotionEvent.ACTION_UP, 300, 200));
        assertEquals(0xFF, Color.alpha(drawn));
        // The reported colour is the pixel drawn at the release point.
        assertEquals(List.of(Integer.toHexString(drawn)), events);
    }

    @Test
    public void rectPaletteViewReportsTheBarColourUnderTheThumb() {
        // The bar is 400 by 48, so (200, 24) is its middle.
        RectPaletteView bar = layout(new RectPaletteView(context), 400, 48);
        bar.setOnSlidingListener(color -> events.add(Integer.toHexString(color)));
        touch(bar, MotionEvent.ACTION_MOVE, 200, 24);
        // The move and the release together report exactly one colour, and it matches the pixel
        // drawn there.
        touch(bar, MotionEvent.ACTION_UP, 200, 24);

        int drawn = draw(bar).getPixel(200, 24);
        assertEquals(0xFF, Color.alpha(drawn));
        assertEquals(List.of(Integer.toHexString(drawn)), events);
    }

    @Test
    public void piePaletteViewSelectsRecoloursAndDrags() throws Exception {
        // The attribute 12 gives twelve slices of 30 degrees each.
        PiePaletteView pie = layout(new PiePaletteView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ppv_paletteType, "12").build()), 400, 400);
        pie.setOnColorSelectListener(pieListener);
        // Slice 0 is centred at the top; the ring lies 72 to 176 px from the centre.
        tap(pie, 200, 60);
        assertTrue(pie.isHighlight());
        // (230, 200) is 30 px from the centre, inside the 72 px hole. With a slice highlighted, a
        // centre tap picks a colour, reports it with the twelve-character selection, and recolours
        // slice 0 with it at full alpha.
        tap(pie, 230, 200);
        String[] palette = events.get(1).split(" ");
        // A colour such as ffxxxxxx is above Integer.MAX_VALUE, so Integer.parseInt would throw.
        // Parsing as a long and casting keeps the same 32 bits.
        int picked = (int) Long.parseLong(palette[2], 16);
        assertEquals(List.of("pie 0 ffff0000", "palette 100000000000 " + palette[2]), events);
        assertEquals(Color.rgb(Color.red(picked), Color.green(picked), Color.blue(picked)), pie.getColors()[0]);
        assertEquals(0xFF, Color.alpha(picked));

        events.clear();
        touch(pie, MotionEvent.ACTION_DOWN, 200, 60);
        // Holding the press for 150 ms of real time and looper time lets the view treat it as a
        // drag rather than a tap.
        pass(150);
        // (350, 200) is 150 px right of the centre, 90 degrees clockwise from the top, which is
        // slice 3 at 30 degrees a slice.
        touch(pie, MotionEvent.ACTION_MOVE, 350, 200);
        touch(pie, MotionEvent.ACTION_MOVE, 350, 200);
        // Only where the drag ends is reported. The move repeated to the same point does not add
        // an event.
        touch(pie, MotionEvent.ACTION_UP, 350, 200);
        assertEquals(List.of("pie 3 ff80ff00"), events);
        // The selection string has one character per slice, with a 1 only at the selected index.
        assertEquals("000100000000", pie.getSelection(12));

        // Changing the type clears the selection and loads the six-hue palette. The selection's
        // length follows the argument, so asking for 8 gives eight zeros.
        pie.setType(6);
        assertEquals("00000000", pie.getSelection(8));
        assertArrayEquals(UiParams.HUE6, pie.getColors());
        pie.fillColor(Color.BLUE);
        assertArrayEquals(new int[]{Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, pie.getColors());
        // With colours switched off, a tap that selected slice 0 before now reports nothing.
        pie.offColor(true);
        events.clear();
        tap(pie, 200, 60);
        assertTrue(events.isEmpty());
    }

    @Test
    public void piePaletteViewWorksWithoutAttributes() {
        // Without the type attribute the view still gets twelve slices, and slice 0 is red.
        PiePaletteView pie = layout(new PiePaletteView(context), 400, 400);
        pie.setOnColorSelectListener(pieListener);
        draw(pie);
        tap(pie, 200, 60);

        assertEquals(12, pie.getColors().length);
        assertEquals(List.of("pie 0 ffff0000"), events);
    }

    private DoublePiePaletteView doublePie(String deviceType) throws Exception {
        // 600 px square and no background.
        return doublePie(deviceType, 600, "@null");
    }

    private DoublePiePaletteView doublePie(String deviceType, int size, String background) throws Exception {
        DoublePiePaletteView view = new DoublePiePaletteView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dppv_device_type, deviceType)
                .addAttribute(R.attr.dppv_background, background).build());
        // Children are added by the inflation step, so it must run before the listener is set and
        // before layout measures them.
        finishInflate(view);
        view.setOnSelectListener(doubleListener);
        return layout(view, size, size);
    }

    @Test
    public void tapsWhereTheAngleIs360SelectSliceZero() throws Exception {
        // Straight above the centre on the inner ring, and on the line between the last and first
        // slices of a pie, whose first slice starts 15 degrees left of the top.
        tap(doublePie("2", 700, "@null"), 350, 250);
        PiePaletteView pie = layout(new PiePaletteView(context), 400, 400);
        pie.setOnColorSelectListener(pieListener);
        // The point is 100 px from the centre at 15 degrees left of the top, about (174.1, 103.4),
        // exactly on the edge between the last slice and slice 0, where the angle works out to
        // 360.
        tap(pie, 200 - 100 * (float) Math.sin(Math.toRadians(15)), 200 - 100 * (float) Math.cos(Math.toRadians(15)));

        assertEquals(List.of("pie 1 100000 0", "pie 0 ffff0000"), events);
    }

    @Test
    public void circlePieShowsTheBackgroundInItsCentre() throws Exception {
        // The centre of a 700 px view is (350, 350). With device type 0 there, the black
        // background is drawn.
        assertEquals(Color.BLACK, draw(doublePie("0", 700, "@android:color/black")).getPixel(350, 350));
    }

    private static void assertRotation(DoublePiePaletteView view) {
        // A centre tap starts the background's rotation, and a second one stops it.
        ViewGroup group = view;
        tap(view, 300, 300);
        assertNotNull(group.getChildAt(0).getAnimation());
        tap(view, 300, 300);
        assertNull(group.getChildAt(0).getAnimation());
    }

    @Test
    public void doublePieWithTwoRingsSelectsRecoloursAndRotates() throws Exception {
        DoublePiePaletteView view = doublePie("2");
        // (300, 70) is 230 px above the centre of a 600 px view, on slice 0 of the outer ring.
        tap(view, 300, 70);
        // setColor recolours the highlighted slice of ring 0, and the change shows both in the
        // colour array and in the drawn pixel.
        view.setColor(Color.BLUE);
        assertEquals(Color.BLUE, view.getColors(0)[0]);
        assertEquals(Color.BLUE, draw(view).getPixel(300, 70));
        view.offColor(0, true);
        // offColor on ring 0 draws that ring grey whatever its colours are.
        assertEquals(Color.GRAY, draw(view).getPixel(300, 70));
        view.cancelHighlight();
        // Selecting slice 0 reports a twelve-character selection, and cancelling the highlight
        // reports a dismiss.
        assertEquals(List.of("pie 0 100000000000 0", "dismiss"), events);

        assertRotation(view);
    }

    @Test
    public void doublePieWithOneCircleAnswersTheSameWay() throws Exception {
        DoublePiePaletteView view = doublePie("0");
        // Device type 0 puts a CirclePieView in child 1, so this covers the other ring kind
        // through the same calls.
        assertTrue(((ViewGroup) view).getChildAt(1) instanceof CirclePieView);
        tap(view, 300, 70);
        view.setColor(Color.BLUE);
        assertEquals(Color.BLUE, draw(view).getPixel(300, 70));
        view.offColor(0, true);
        assertEquals(Color.GRAY, draw(view).getPixel(300, 70));
        view.cancelHighlight();
        tap(view, 300, 70);
        // After the highlight is cancelled, the first tap selects slice 0 again and a second tap
        // on it clears it, giving the one-character selections 1 and then 0.
        tap(view, 300, 70);
        assertEquals(List.of("pie 0 1 0", "dismiss", "pie 0 1 0", "pie 0 0 0"), events);

        assertRotation(view);
    }
}
