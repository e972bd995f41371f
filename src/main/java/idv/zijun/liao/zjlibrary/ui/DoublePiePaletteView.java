/*
 * Stacks three square children: a background image, a color picker, and a logo image on top, and
 * forwards picker events to an OnSelectListener. deviceType from the layout attributes picks the
 * picker: a PieColorPicker when positive, a CirclePieView otherwise, and the public methods route
 * to whichever one was built. Tapping the picker's center spins the background once. The children
 * are created in the attribute constructor, added in onFinishInflate, and placed in onLayout by
 * their index into offsets.
 */
package idv.zijun.liao.zjlibrary.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import idv.zijun.liao.zjlibrary.R;
import idv.zijun.liao.zjlibrary.ui.animations.AnimationAdapter;

/**
 *
 * 此控件为双饼图拼图
 *
 */

public final class DoublePiePaletteView extends FrameLayout {
    private int deviceType;
    /**
     * Pixel inset per child, indexed by add order: background, picker, logo. onLayout reads
     * offsets[i] for every child, so a fourth child would run past the array.
     */
    private int[] offsets = new int[3];
    private RotateAnimation rotateAnimation;
    private ImageView logoView;
    private ImageView backgroundView;
    private PieColorPicker palette;
    protected boolean mEnable = true;
    /**
     * True while the background spin runs; center taps toggle it and the animation's end resets
     * it.
     */
    private boolean rotating;
    private OnSelectListener selectListener;
    private CirclePieView circlePieView;

    public DoublePiePaletteView(@NonNull Context context) {
        super(context);
    }

    public DoublePiePaletteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both image views receive the same attribute set as the container.
        logoView = new ImageView(context, attrs);
        backgroundView = new ImageView(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DoublePiePaletteView);
        deviceType = ta.getInteger(R.styleable.DoublePiePaletteView_dppv_device_type, 2);
        // Only one of palette and circlePieView is created; the other stays null for the life of
        // the view.
        if (deviceType > 0) {
            palette = new PieColorPicker(context, attrs, deviceType);
            palette.setOnColorSelectListener(new PieColorPicker.OnPieSelectListener() {
                @Override
                public void onPieSelect(int deviceType, String hexColor, int position) {
                    if (selectListener != null) {
                        selectListener.onPieSelect(deviceType, hexColor, position);
                    }
                }

                @Override
                public void onCenterSelect() {
                    if (mEnable) {
                        // A center tap during the spin stops it; otherwise it starts a new one.
                        // rotateAnimation is assigned further down in this constructor, before any
                        // tap can be delivered.
                        if (rotating) {
                            backgroundView.clearAnimation();
                        } else {
                            backgroundView.startAnimation(rotateAnimation);
                        }
                        rotating = !rotating;
                    }
                }

                @Override
                public void onDismiss() {
                    if (selectListener != null) {
                        selectListener.onDismiss();
                    }
                }
            });
        } else {
            circlePieView = new CirclePieView(context, attrs);
            circlePieView.setOnColorSelectListener(new CirclePieView.PieSelectListener() {
                @Override
                public void onPieSelect(int deviceType, String hexColor, int position) {
                    if (selectListener != null) {
                        selectListener.onPieSelect(deviceType, hexColor, position);
                    }
                }

                @Override
                public void onCenterSelect() {
                    // Same toggle as the PieColorPicker branch, so both pickers drive the
                    // background spin the same way.
                    if (mEnable) {
                        if (rotating) {
                            backgroundView.clearAnimation();
                        } else {
                            backgroundView.startAnimation(rotateAnimation);
                        }
                        rotating = !rotating;
                    }
                }

                @Override
                public void onDismiss() {
                    if (selectListener != null) {
                        selectListener.onDismiss();
                    }
                }
            });
        }

        int logoId = ta.getResourceId(R.styleable.DoublePiePaletteView_dppv_logo, -1);
        // -1 is the default when the attribute is absent, so only a real resource id sets an
        // image.
        if (logoId > 0)
        logoView.setImageResource(logoId);

        int backId = ta.getResourceId(R.styleable.DoublePiePaletteView_dppv_background, -1);
        if (backId > 0)
        backgroundView.setImageResource(backId);

        logoView.setBackgroundColor(Color.TRANSPARENT);
        backgroundView.setBackgroundColor(Color.TRANSPARENT);

        // One 359-degree turn about the view's own center in 950 ms, easing in and out. It does
        // not repeat, so the end listener sets rotating back to false.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(950);
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotateAnimation.setAnimationListener(new AnimationAdapter() {
            public void onAnimationEnd(Animation animation) {
                rotating = false;
            }
        });

        ta.recycle();
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
        // Forwards to the active picker; mEnable here also gates the center-tap spin.
        if (deviceType > 0) {
            palette.setEnable(enable);
        } else {
            circlePieView.setEnable(enable);
        }
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Add order fixes both the drawing order (background under picker under logo) and the
        // index each child uses in offsets.
        addView(backgroundView);
        if (deviceType > 0) {
            addView(palette);
        } else {
            addView(circlePieView);
        }
        addView(logoView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l;
        int height = b - t;
        // Children are squares centered along the longer dimension.
        int size = Math.min(width, height);
        //******此为设计图上参数，在对应数目的手机上需要修改以下偏移量************
        offsets[0] = 124;
        offsets[1] = 0;
        offsets[2] = 292;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // 每个child在宽高方向上都会有偏移量
            int widthOffset = (width - size)/2;
            int heightOffset = (height - size)/2;
            // Example: 600 x 800 gives size 600 with offsets 0 and 100. The background spans
            // 124,224 to 476,576, the picker fills 0,100 to 600,700, and the logo is a 16 px
            // square at 292,392. The insets are raw pixels, not scaled by density.
            child.layout(widthOffset + offsets[i],  heightOffset + offsets[i], widthOffset + size - offsets[i], heightOffset + size - offsets[i]);
        }
    }

    public int[] getColors(int position) {
        // Reads from palette alone, so it needs a positive deviceType.
        return palette.getColors(position);
    }

    public void offColor(int position, boolean off) {
        if (deviceType > 0) {
            palette.offColor(position, off);
        } else {
            // CirclePieView takes no position, so position is ignored in that mode.
            circlePieView.offColor(off);
        }
    }

    public void setSelectMode(int position, int selectMode) {
        // This and the setters below act only in PieColorPicker mode and do nothing with a
        // CirclePieView.
        if (palette != null) {
            palette.setSelectMode(position, selectMode);
        }
    }

    public void cancelHighlight() {
        if (deviceType > 0) {
            palette.cancelHighlight();
        } else {
            circlePieView.cancelHighlight();
        }
    }

    public void fillColor(int position, @ColorInt int color) {
        if (palette != null) {
            palette.fillColor(position, color);
        }
    }

    public void setDeviceType(int deviceType) {
        // Passes the type to the picker only; this view's own deviceType, which chose the picker,
        // keeps the value read from the attributes.
        if (palette != null) {
            palette.setDeviceType(deviceType);
        }
    }

    public void setColors(@ColorInt int[][] colors) {
        if (palette != null) {
            palette.setColors(colors);
        }
    }

    public void setColors(int position, @ColorInt int[] colors) {
        if (palette != null) {
            palette.setColors(position, colors);
        }
    }

    public void setColor(@ColorInt int color) {
        if (deviceType > 0) {
            palette.setColor(color);
        } else {
            circlePieView.setColor(color);
        }
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Receives picker taps and dismissals; center taps stay inside this view and drive the
     * background spin.
     */
    public interface OnSelectListener {
        void onPieSelect(int deviceType, String hexColor, int position);
        void onDismiss();
    }

}
