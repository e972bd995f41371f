package idv.zijun.liao.zjlibrary.ui;

/**
 * Colour tables shared by the palette views.
 */
public final class UiParams {
    /** A closed hue sweep, red back to red, for SweepGradient. */
    public static final int[] SPECTRUM = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
    };

    /** Exactly seven colours, one for each of RectPaletteView's seven stops. */
    public static final int[] RAINBOW = {
            0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF00FF00, 0xFF0000FF, 0xFF4B0082, 0xFF8B00FF
    };

    /** Evenly spaced hues, starting at red. */
    public static final int[] HUE6 = {
            0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF
    };

    public static final int[] HUE9 = {
            0xFFFF0000, 0xFFFFAA00, 0xFFAAFF00, 0xFF00FF00, 0xFF00FFAA, 0xFF00AAFF, 0xFF0000FF,
            0xFFAA00FF, 0xFFFF00AA
    };

    public static final int[] HUE12 = {
            0xFFFF0000, 0xFFFF8000, 0xFFFFFF00, 0xFF80FF00, 0xFF00FF00, 0xFF00FF80, 0xFF00FFFF,
            0xFF0080FF, 0xFF0000FF, 0xFF8000FF, 0xFFFF00FF, 0xFFFF0080
    };

    public static final int[] HUE18 = {
            0xFFFF0000, 0xFFFF5500, 0xFFFFAA00, 0xFFFFFF00, 0xFFAAFF00, 0xFF55FF00, 0xFF00FF00,
            0xFF00FF55, 0xFF00FFAA, 0xFF00FFFF, 0xFF00AAFF, 0xFF0055FF, 0xFF0000FF, 0xFF5500FF,
            0xFFAA00FF, 0xFFFF00FF, 0xFFFF00AA, 0xFFFF0055
    };

    private UiParams() {}
}
