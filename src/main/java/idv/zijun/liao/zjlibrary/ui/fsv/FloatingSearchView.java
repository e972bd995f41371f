/*
 * Custom frame layout whose content is the layout_floating_search_view resource, inflated into
 * itself by init from both constructors.
 */
package idv.zijun.liao.zjlibrary.ui.fsv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import idv.zijun.liao.zjlibrary.R;

public class FloatingSearchView extends FrameLayout {

    public FloatingSearchView(@NonNull Context context) {
        super(context);
        init();
    }

    public FloatingSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Each call adds the inflated layout as a further child of this view.
        inflate(getContext(), R.layout.layout_floating_search_view, this);
    }
}
