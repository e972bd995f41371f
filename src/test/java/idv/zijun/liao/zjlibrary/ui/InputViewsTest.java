/*
 * Tests three input views in a resumed Robolectric activity. JustifiedTextView turns its text and
 * colour, from attributes or setters, into an HTML page passed to loadDataWithBaseURL, and each
 * test reads the last page back through the shadow. FloatingSearchView is checked to hold one
 * InputTextView child. InputTextView gets key events by hand, and the shared events list records
 * listener callbacks in order, so one comparison shows how many searches and dismissals one press
 * and release of each key makes.
 */
package idv.zijun.liao.zjlibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import idv.zijun.liao.zjlibrary.R;
import idv.zijun.liao.zjlibrary.ui.fsv.FloatingSearchView;
import idv.zijun.liao.zjlibrary.ui.fsv.InputTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputViewsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity and an
     * empty events list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    @Test
    public void justifiedTextViewLoadsTextAndColour() {
        JustifiedTextView view = new JustifiedTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.jtv_text, "Hello")
                .addAttribute(R.attr.jtv_textColor, "#FFFF0000").build());
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        // The attribute string #FFFF0000 is parsed as ARGB and written into the page's style as
        // rgba(255,0,0,255).
        assertTrue(page, page.contains("text-align:justify;color:rgba(255,0,0,255)"));
        assertTrue(page.contains(">Hello</body>"));

        view.setText("World");
        // This colour has alpha 0x80, yet the page is expected to show an alpha of 255: only the
        // red, green and blue parts reach the style.
        view.setTextColor(0x8000FF00);
        page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        // Each setter loads the page again, so the last load holds both the new text and the new
        // colour.
        assertTrue(page, page.contains("color:rgba(0,255,0,255)"));
        assertTrue(page.contains(">World</body>"));

        // The page goes as it is: no attribute gives an empty body, and '%' and '#' stay text.
        view = new JustifiedTextView(activity, Robolectric.buildAttributeSet().build());
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.endsWith("'></body></html>"));
        view.setText("50% #1 é");
        // The text goes into the body as it is, with no escaping or encoding, and the accented
        // letter comes through unchanged.
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains(">50% #1 é</body>"));
    }

    @Test
    public void floatingSearchViewHoldsTheInputField() {
        FloatingSearchView view = new FloatingSearchView(activity);

        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof InputTextView);
    }

    /** One press and release of Enter, then of Back, as a keyboard sends them. */
    @Test
    public void inputTextViewSearchesOnceOnEnterAndDismissesOnceOnBack() {
        InputTextView input = new InputTextView(activity);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // With no listener set, Enter is handled as ordinary input and puts a newline into the
        // field.
        input.dispatchKeyEvent(enter);
        assertEquals("\n", input.getText().toString());

        input.setOnInputListener(new InputTextView.OnInputListener() {
            @Override
            public void onSearch() {
                events.add("search");
            }

            @Override
            public void onDismissed() {
                events.add("dismissed");
            }
        });
        // With a listener set, both the press and the release are consumed, and the text still
        // holds only the earlier newline.
        assertTrue(input.dispatchKeyEvent(enter));
        assertTrue(input.dispatchKeyEvent(KeyEvent.changeAction(enter, KeyEvent.ACTION_UP)));
        assertEquals("\n", input.getText().toString());
        // Back goes through the pre-IME path and is not consumed on press or release, so it still
        // reaches the other handlers.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            assertFalse(input.dispatchKeyEventPreIme(new KeyEvent(action, KeyEvent.KEYCODE_BACK)));
        // The press and release of each key together make exactly one callback.
        assertEquals(List.of("search", "dismissed"), events);
    }
}
