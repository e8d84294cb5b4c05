/*
 * Tracks one gesture at a time: ACTION_DOWN records the row under the finger if canDismiss allows
 * it, ACTION_MOVE turns the gesture into a swipe once it is mostly horizontal and past the touch
 * slop, then slides and fades the row, and ACTION_UP or ACTION_CANCEL decides between dismissing
 * and snapping back. The paused flag is shared with the scroll listener from makeScrollListener,
 * while downView, downX, downY and velocityTracker hold the gesture in progress.
 */
package ch.tordadex.eskal.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets the rows of a ListView be swiped away sideways. A row dragged further than half its width,
 * or flung in the direction of the drag, slides out and its position goes to onDismiss; any other
 * release slides it back. Swiping is paused while the list scrolls (see makeScrollListener).
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * onDismiss is only called with an array holding one position.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    private boolean paused;
    private boolean swiping;
    private float downX;
    private float downY;
    private int downPosition;
    private View downView;
    private VelocityTracker velocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        this.slop = vc.getScaledTouchSlop();
        // The platform's minimum fling speed is multiplied by 16, so only a fast flick counts as a
        // fling; slower releases depend on the half-width rule.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        this.animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    /**
     * To be set as the list's scroll listener: no swipe starts while the user scrolls.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only SCROLL_STATE_TOUCH_SCROLL pauses; both a fling after the finger lifts and
                // the idle state unpause.
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared first, so a gesture that starts while paused or on a row that cannot be
                // dismissed is ignored by the later branches.
                downView = null;
                if (paused) {
                    return false;
                }
                downPosition = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                    // getChildAt takes an index among the visible children, so the adapter
                    // position is offset: position 7 with first visible position 5 is child 2.
                    downView = listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
                    downX = event.getRawX();
                    downY = event.getRawY();
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(event);
                }
                // The list still gets the touch, for its clicks and scrolling.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (downView == null || paused) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                // With a slop of 8, a move of dx 20 and dy 9 starts a swipe (9 < 10), while dy 12
                // does not and the list keeps the gesture for scrolling.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(event.getRawY() - downY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    // The list forgets the press, so the row is neither clicked nor scrolled.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    // Alpha falls with distance: a 540 px row dragged 135 px shows at 0.75 and
                    // reaches 0 at its full width.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / downView.getWidth()));
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downView == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                float dx = event.getRawX() - downX;
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                int width = downView.getWidth();
                // A dismiss needs a swipe ended by ACTION_UP, since a cancel always snaps back,
                // and either a drag beyond half the width or a fling within the speed bounds in
                // the drag's direction; on a 600 px row dx 320 dismisses at any speed, while dx
                // -100 needs a negative velocityX within the bounds.
                boolean dismiss = swiping && event.getActionMasked() == MotionEvent.ACTION_UP
                        && (Math.abs(dx) > width / 2
                        || (Math.abs(velocityX) >= minFlingVelocity && Math.abs(velocityX) <= maxFlingVelocity && (velocityX < 0) == (dx < 0)));
                // Kept in finals because the animation listener runs after the fields below have
                // been reset.
                final View row = downView;
                final int position = downPosition;
                if (dismiss) {
                    row.animate().translationX(dx > 0 ? width : -width).alpha(0).setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The view is put back to rest before onDismiss, so if the
                                    // list reuses it for another row it is not shown shifted or
                                    // transparent.
                                    row.animate().setListener(null);
                                    row.setTranslationX(0);
                                    row.setAlpha(1);
                                    callbacks.onDismiss(listView, new int[]{position});
                                }
                            });
                } else if (swiping) {
                    row.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downView = null;
                swiping = false;
                // True only for a swipe, so a plain tap still reaches the list's own click
                // handling.
                return wasSwiping;
        }
        return false;
    }
}
