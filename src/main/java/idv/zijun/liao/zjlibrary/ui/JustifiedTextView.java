/*
 * Shows text as a justified HTML page inside a WebView. setText and setTextColor each store a
 * value, the text or an "r,g,b,a" string, and then reload the page through loadHtml, which writes
 * the color, the pixel font size and the text into the body. In the attribute constructor, reading
 * the XML text, size and color ends in setTextColor, so that call performs the first page load.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import idv.zijun.liao.zjlibrary.R;

import java.util.Locale;

public final class JustifiedTextView extends WebView {
    private String colorString = "0,0,0,255";
    private String text = "";
    private int textSize = 14;

    public JustifiedTextView(final Context context) {
        super(context);
    }

    public JustifiedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        setWebChromeClient(new WebChromeClient());

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.JustifiedTextView);
        // Without the attribute the text stays empty.
        if (arr.hasValue(R.styleable.JustifiedTextView_jtv_text))
            text = arr.getString(R.styleable.JustifiedTextView_jtv_text);
        // The attribute value arrives in pixels and is rounded. Without it the default is 7sp in
        // pixels, for example 14 at a density factor of 2, and the page writes that number as px.
        textSize = Math.round(arr.getDimension(R.styleable.JustifiedTextView_jtv_textSize, sp2px(7)));
        setTextColor(arr.getColor(R.styleable.JustifiedTextView_jtv_textColor, Color.BLACK));
        arr.recycle();

        setLongClickable(false);
    }

    public void setText(final String text) {
        this.text = text;
        loadHtml();
    }

    private void loadHtml() {
        getSettings().setDefaultTextEncodingName("utf-8");

        // The text is placed into the body as markup, unescaped, so any tags in it are rendered.
        // With a base URL the page is taken as it is, so '%', '#' and other letters need no URL
        // encoding.
        loadDataWithBaseURL(
                null,
                String.format(
                        Locale.US,
                        "<html><body style='text-align:justify;color:rgba(%s);font-size:%dpx;margin: 0px 0px 0px 0px;'>%s</body></html>",
                        colorString,
                        textSize,
                        text
                ),

                "text/html",
                "utf-8",
                null
        );
        // This is set after every load so that the area behind the page text stays transparent.
        super.setBackgroundColor(Color.TRANSPARENT);
    }

    public void setTextColor(final int color) {
        final int r = Color.red(color);
        final int g = Color.green(color);
        final int b = Color.blue(color);
        // Alpha is fixed at 255, so any transparency in the given color is dropped: 0x80FF0000
        // becomes "255,0,0,255".
        final int a = 255;
        final String colorcode = "%d,%d,%d,%d";

        colorString = String.format(Locale.US, colorcode, r, g, b, a);
        loadHtml();
    }

    /**
     * Converts sp to pixels with the current display metrics, so the result follows the user's
     * font scale setting.
     */
    public float sp2px(final float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getContext().getResources().getDisplayMetrics());
    }

}
