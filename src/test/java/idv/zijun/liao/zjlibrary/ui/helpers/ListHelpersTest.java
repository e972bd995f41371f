/*
 * Tests FilterAdapter and SwipeController through the kind of subclasses a caller writes, on a
 * real RecyclerView in an activity. Names records each pattern that reaches getFilteredResults.
 * The filter helper starts the asynchronous filter and runs the loopers until the results are
 * published, and the list is then laid out again so its children show the new rows. The swipe
 * tests send touches to the RecyclerView so that the controller's ItemTouchHelper sees them, then
 * draw so that onDrawing runs for the swiped row.
 */
package idv.zijun.liao.zjlibrary.ui.helpers;

import static idv.zijun.liao.zjlibrary.ui.Views.draw;
import static idv.zijun.liao.zjlibrary.ui.Views.tap;
import static idv.zijun.liao.zjlibrary.ui.Views.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import idv.zijun.liao.zjlibrary.Loopers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ListHelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Patterns received by getFilteredResults, in order. It stays empty when a query never reaches
     * that method.
     */
    private final List<String> patterns = new ArrayList<>();

    /** A caller's adapter: rows are strings, and a row matches when it contains the pattern. */
    class Names extends FilterAdapter<String> {
        Names(List<String> list) {
            // The platform's simple_list_item_1 layout has a TextView as its root, which the cast
            // in onBindViewHolder relies on.
            super(list, android.R.layout.simple_list_item_1);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(list.get(position));
        }

        @Override
        protected List<String> getFilteredResults(String filterPattern) {
            patterns.add(filterPattern);
            // Only the rows are lowercased here. The recorded pattern for the query AN is an,
            // which shows the adapter lowercases the query before calling this.
            return list.stream().filter(s -> s.toLowerCase().contains(filterPattern)).collect(Collectors.toList());
        }
    }

    /** A caller's swipe controller that records the rows it is asked to draw beside. */
    static class Swipes extends SwipeController {
        final List<Integer> drawn = new ArrayList<>();

        Swipes(RecyclerView recyclerView) {
            // An action set with no overrides, because this test checks only flags and drawing.
            super(recyclerView, new SwipeActions() {}, 16f);
        }

        @Override
        public void onDrawing(Canvas c, RecyclerView.ViewHolder viewHolder) {
            // The adapter position of each row drawn beside, in drawing order.
            drawn.add(viewHolder.getAdapterPosition());
        }
    }

    private RecyclerView list(Names adapter) {
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        // The list is laid out by hand right after it is set as the content view, so its rows
        // exist without running the looper.
        activity.setContentView(recycler, new ViewGroup.LayoutParams(400, 600));
        recycler.measure(400, 600);
        recycler.layout(0, 0, 400, 600);
        return recycler;
    }

    /** Filters as a search field would, and waits until the results are published. */
    private static void filter(Names adapter, String query) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // Filtering finishes asynchronously, and the completion callback sets the flag that
        // idleUntil waits for.
        adapter.getFilter().filter(query, count -> done.set(true));
        Loopers.idleUntil(done::get);
    }

    @Test
    public void filterNarrowsRowsWithLowercasedPattern() throws Exception {
        Names adapter = new Names(new ArrayList<>(List.of("Apple", "Banana", "Cherry")));
        RecyclerView recycler = list(adapter);

        // An empty query leaves all three rows and never calls getFilteredResults.
        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());
        filter(adapter, "AN");
        // A new layout pass is needed before the published results appear as children.
        recycler.measure(400, 600);
        recycler.layout(0, 0, 400, 600);

        assertEquals(List.of("an"), patterns);
        assertEquals(1, recycler.getChildCount());
        assertEquals("Banana", ((TextView) recycler.getChildAt(0)).getText().toString());
    }

    @Test
    public void clearingTheQueryGivesBackTheWholeList() throws Exception {
        Names adapter = new Names(new ArrayList<>(List.of("Tokyo", "Taipei", "Osaka")));
        list(adapter);
        filter(adapter, "tai");
        // Clearing the query after a narrowing filter brings back all three rows.
        filter(adapter, "");

        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void swipeControllerSwipesBothWaysAndDrawsTheSwipedRow() {
        RecyclerView recycler = list(new Names(new ArrayList<>(List.of("a", "b", "c"))));
        Swipes swipes = new Swipes(recycler);
        RecyclerView.ViewHolder first = recycler.findViewHolderForAdapterPosition(0);

        // Rows can be swiped left or right but not dragged.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT),
                swipes.getMovementFlags(recycler, first));
        assertFalse(swipes.onMove(recycler, first, recycler.findViewHolderForAdapterPosition(1)));

        // The drag runs along the middle of row 0, 100 px to the right in two moves.
        int y = first.itemView.getHeight() / 2;
        touch(recycler, MotionEvent.ACTION_DOWN, 200, y);
        touch(recycler, MotionEvent.ACTION_MOVE, 260, y);
        touch(recycler, MotionEvent.ACTION_MOVE, 300, y);
        // Drawing runs the controller's child drawing, which calls onDrawing for the row being
        // swiped.
        draw(recycler);

        assertEquals(0, (int) swipes.drawn.get(swipes.drawn.size() - 1));
    }

    @Test
    public void tapsOnTheShownButtonCallThatSidesAction() {
        RecyclerView recycler = list(new Names(new ArrayList<>(List.of("a", "b", "c"))));
        List<String> clicks = new ArrayList<>();
        SwipeController swipes = new SwipeController(recycler, new SwipeActions() {
            @Override
            public void onLeftClicked(int position) {
                clicks.add("left " + position);
            }

            @Override
            public void onRightClicked(int position) {
                clicks.add("right " + position);
            }
        }, 16f) {
            @Override
            public void onDrawing(Canvas c, RecyclerView.ViewHolder viewHolder) {
                // A caller draws its button beside the swiped row and keeps where it is.
                instance = new RectF(0, viewHolder.itemView.getTop(), 100, viewHolder.itemView.getBottom());
            }
        };
        // 10 px into row 1, so the touches hit that row.
        int y = recycler.findViewHolderForAdapterPosition(1).itemView.getTop() + 10;
        touch(recycler, MotionEvent.ACTION_DOWN, 200, y);
        touch(recycler, MotionEvent.ACTION_MOVE, 260, y);
        touch(recycler, MotionEvent.ACTION_MOVE, 300, y);
        draw(recycler);
        // Releasing after the drag lets the row settle back, while the button rectangle set during
        // drawing stays.
        touch(recycler, MotionEvent.ACTION_UP, 300, y);
        // The row slides back; the next draw drops the ended slide, as a list's frames do.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(recycler);

        // The button rectangle covers x 0 to 100, but no button side is marked visible yet, so
        // this tap does nothing.
        tap(recycler, 50, y);
        swipes.curState = SwipeController.LEFT_VISIBLE;
        // With the left button shown, a tap inside the rectangle calls the left action for row 1.
        tap(recycler, 50, y);
        // x = 150 is outside the rectangle, so no action runs.
        tap(recycler, 150, y);
        swipes.curState = SwipeController.RIGHT_VISIBLE;
        // The same rectangle now belongs to the right button, so the tap calls the right action.
        tap(recycler, 50, y);
        assertEquals(List.of("left 1", "right 1"), clicks);
    }
}
