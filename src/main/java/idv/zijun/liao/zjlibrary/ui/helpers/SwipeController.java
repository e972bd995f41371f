/*
 * Lets RecyclerView rows be swiped left or right, but not dragged, through an ItemTouchHelper that
 * the constructor attaches. The row the helper last drew is remembered, and an item decoration
 * passes it to the subclass's onDrawing each time the list draws. curState, instance and swipeBack
 * are protected for subclasses to set. A touch listener turns a finger lift inside instance into
 * onLeftClicked or onRightClicked with that row's adapter position.
 */
package idv.zijun.liao.zjlibrary.ui.helpers;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeController extends ItemTouchHelper.Callback {

    /**
     * Values of curState, telling which side's action is showing.
     */
    protected static final int GONE = 0;
    protected static final int RIGHT_VISIBLE = 2;
    protected static final int LEFT_VISIBLE = 1;

    protected int curState = GONE;
    protected boolean swipeBack = false;
    protected float padding;

    private SwipeActions swipeActions;
    private RecyclerView.ViewHolder lastViewHolder = null;

    /**
     * Tap area of the visible action, in RecyclerView coordinates like the touch x and y; null
     * means there is no target.
     */
    protected RectF instance = null;

    protected SwipeController(@NonNull RecyclerView recyclerView, @NonNull SwipeActions actions,
                              float padding) {
        this.swipeActions = actions;
        this.padding = padding;

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                drawCurrentHolder(c);
            }
        });
        // A tap inside instance while a side shows clicks that side's action for the swiped row.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP && instance != null && lastViewHolder != null
                        && instance.contains(e.getX(), e.getY())) {
                    if (curState == LEFT_VISIBLE)
                        swipeActions.onLeftClicked(lastViewHolder.getAdapterPosition());
                    else if (curState == RIGHT_VISIBLE)
                        swipeActions.onRightClicked(lastViewHolder.getAdapterPosition());
                }
                // Never intercepts, so rows still receive the touch.
                return false;
            }
        });
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions, and swipes in both horizontal directions.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // Saved after super shifts the row by dX, so the decoration's next draw targets this row.
        this.lastViewHolder = viewHolder;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Returning 0 gives the helper no swipe direction, so the row is not swiped away and
        // settles back in place.
        if (swipeBack) {
            // The flag stays set only while a side is still showing; once curState is GONE, the
            // next call clears it and restores normal directions.
            swipeBack = curState != GONE;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    private void drawCurrentHolder(Canvas c) {
        if (lastViewHolder != null) {
            onDrawing(c, lastViewHolder);
        }
    }

    public abstract void onDrawing(Canvas c, RecyclerView.ViewHolder viewHolder);
}
