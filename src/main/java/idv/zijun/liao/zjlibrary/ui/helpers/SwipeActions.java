/*
 * Tap callbacks for a swiped row's two sides; defaults do nothing.
 */
package idv.zijun.liao.zjlibrary.ui.helpers;

public abstract class SwipeActions {

    public SwipeActions() {

    }

    public void onLeftClicked(int position) {

    }

    public void onRightClicked(int position) {

    }
}
