/*
 * Hosts a content view that follows the finger when the user drags down at its top, or up at its
 * bottom in Mode.BOTH. Releasing beyond refreshDistance starts a refresh. Touches flow from
 * onInterceptTouchEvent and onTouchEvent into checkDragStart, onPull and onRelease, which share
 * the DOWN position, the drag flag, the pull direction and a four-value state. A refresh, begun by
 * a release or by setRefreshing, shows the matching header or footer, may scroll to it and calls
 * one listener; it lasts until the caller invokes onRefreshComplete. Subclasses build the content
 * view, put the header and footer into it, and report when each end is reached.
 */
package com.dallatec.public_library.common.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatec.public_library.R;

/**
 * 下拉刷新 / 上拉加载的容器。内容视图到顶时下拉、到底时上拉（Mode.BOTH），拉过加载布局的高度后松手即开始刷新，
 * 回调 OnRefreshListener 或 OnRefreshListener2；刷新结束后由调用方调用 onRefreshComplete()。
 *
 * @param <T> 可刷新的内容视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * 只能下拉刷新
         */
        PULL_FROM_START,
        /**
         * 下拉刷新和上拉加载
         */
        BOTH
    }

    /**
     * Single callback for a refresh from either end; when set, it is called instead of
     * OnRefreshListener2.
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Callback that separates a pull from the top from a pull from the bottom; called only when no
     * OnRefreshListener is set.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 手指移动距离与拉动距离之比
     */
    private static final float FRICTION = 2.0f;

    /**
     * RESET when idle, PULL_TO_REFRESH while dragged short of refreshDistance, RELEASE_TO_REFRESH
     * once past it, and REFRESHING from the start of a refresh until onRefreshComplete.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final T refreshableView;
    /**
     * Vertical finger travel in pixels that a move must exceed before it counts as a pull.
     */
    private final int touchSlop;
    /**
     * Pull distance, after FRICTION, at which a release starts a refresh.
     */
    private final int refreshDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private int state = STATE_RESET;
    /**
     * Which end the current pull or refresh uses: true for the header at the top, false for the
     * footer at the bottom.
     */
    private boolean pullFromStart = true;
    private boolean beingDragged;
    /**
     * Position of the last ACTION_DOWN; every pull distance is measured from here, not from the
     * previous move.
     */
    private float initialX;
    private float initialY;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height);
        // The header and footer must exist before createRefreshableView runs, because subclasses
        // attach them there; that call happens inside this constructor, so subclass fields are not
        // yet initialized when it runs.
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 创建内容视图，并把 getHeaderLayout() / getFooterLayout() 放到内容的开头和结尾
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容是否已在顶部，可以下拉
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容是否已在底部，可以上拉
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * 滚动内容，使开始刷新的加载布局可见
     */
    protected abstract void showLoadingLayout(boolean fromStart);

    protected final View getHeaderLayout() {
        return headerLayout;
    }

    protected final View getFooterLayout() {
        return footerLayout;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    /**
     * 显示下拉刷新状态并回调刷新
     */
    public void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * 显示下拉刷新状态并回调刷新
     *
     * @param doScroll 是否滚动到顶部，使加载布局可见
     */
    public void setRefreshing(boolean doScroll) {
        // A second request while refreshing is ignored, so the listener is not called twice.
        if (state == STATE_REFRESHING) {
            return;
        }
        // A refresh started from code always uses the header, whatever the last pull direction
        // was.
        pullFromStart = true;
        startRefreshing(doScroll);
    }

    /**
     * 刷新结束，收起加载布局
     */
    public void onRefreshComplete() {
        // onRelease also calls this when the finger lifts short of the threshold, so it resets an
        // unfinished pull as well as a finished refresh.
        state = STATE_RESET;
        beingDragged = false;
        refreshableView.setTranslationY(0);
        headerLayout.reset();
        footerLayout.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Returning true takes the gesture away from the content view, and that happens only after
        // checkDragStart has decided that a pull has begun. On UP or CANCEL the drag flag is
        // cleared and the events stay with the content.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
            initialY = event.getY();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !beingDragged) {
            checkDragStart(event);
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 内容视图没有处理按下事件时由这里接收后续事件
                initialX = event.getX();
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag can also start here, when the content view did not take the gesture and
                // events come straight to this view.
                if (!beingDragged) {
                    checkDragStart(event);
                }
                if (beingDragged) {
                    // Passes the total travel since DOWN, so onPull works out the position afresh
                    // on every move.
                    onPull(event.getY() - initialY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    onRelease();
                    return true;
                }
                break;
        }
        return false;
    }

    private void checkDragStart(MotionEvent event) {
        // No new pull starts while a refresh is running.
        if (state == STATE_REFRESHING) {
            return;
        }
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        // The move must exceed the slop and be more vertical than horizontal. With a slop of 8, dy
        // = 30 and dx = 10 qualifies, while dy = 30 and dx = 40 leaves the gesture to the content.
        // A downward move needs the content at its top; an upward move also needs Mode.BOTH.
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && isReadyForPullStart()) {
                pullFromStart = true;
                beingDragged = true;
            } else if (dy < 0 && mode == Mode.BOTH && isReadyForPullEnd()) {
                pullFromStart = false;
                beingDragged = true;
            }
        }
    }

    private void onPull(float dy) {
        // Travel against the pull direction clamps to 0, and FRICTION halves the rest. With a
        // refreshDistance of 60 px, 130 px down moves the content 65 px and switches to
        // RELEASE_TO_REFRESH; back at 100 px it moves 50 px and returns to PULL_TO_REFRESH. The
        // label changes only when the state changes.
        float distance = Math.max(0, pullFromStart ? dy : -dy) / FRICTION;
        refreshableView.setTranslationY(pullFromStart ? distance : -distance);
        LoadingLayout layout = pullFromStart ? headerLayout : footerLayout;
        if (distance >= refreshDistance) {
            if (state != STATE_RELEASE_TO_REFRESH) {
                state = STATE_RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (state != STATE_PULL_TO_REFRESH) {
            state = STATE_PULL_TO_REFRESH;
            layout.pull();
        }
    }

    private void onRelease() {
        // Only a release past the threshold refreshes; anything shorter resets everything.
        if (state == STATE_RELEASE_TO_REFRESH) {
            // The content snaps back, and showLoadingLayout scrolls the loading layout into view
            // instead of keeping the translation.
            refreshableView.setTranslationY(0);
            startRefreshing(true);
        } else {
            onRefreshComplete();
        }
    }

    private void startRefreshing(boolean doScroll) {
        // The state is set before the listener runs, so a listener that calls onRefreshComplete at
        // once ends in RESET.
        state = STATE_REFRESHING;
        (pullFromStart ? headerLayout : footerLayout).refreshing();
        if (doScroll) {
            showLoadingLayout(pullFromStart);
        }
        // With neither listener set, the view stays in REFRESHING until onRefreshComplete.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * 加载布局：未拉动时不占高度
     */
    private static class LoadingLayout extends FrameLayout {
        private final View content;
        private final ProgressBar progressBar;
        private final TextView textView;
        private final int pullLabel;
        private final int releaseLabel;
        private final int refreshingLabel;

        /**
         * start picks the header strings; false picks the from-bottom strings. reset at the end
         * hides the content until a pull shows it.
         */
        LoadingLayout(Context context, boolean start) {
            super(context);
            content = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading, this, false);
            addView(content);
            progressBar = (ProgressBar) content.findViewById(R.id.pull_to_refresh_progress);
            textView = (TextView) content.findViewById(R.id.pull_to_refresh_text);
            pullLabel = start ? R.string.pull_to_refresh_pull_label : R.string.pull_to_refresh_from_bottom_pull_label;
            releaseLabel = start ? R.string.pull_to_refresh_release_label
                    : R.string.pull_to_refresh_from_bottom_release_label;
            refreshingLabel = start ? R.string.pull_to_refresh_refreshing_label
                    : R.string.pull_to_refresh_from_bottom_refreshing_label;
            reset();
        }

        void pull() {
            show(pullLabel, false);
        }

        void releaseToRefresh() {
            show(releaseLabel, false);
        }

        void refreshing() {
            show(refreshingLabel, true);
        }

        void reset() {
            content.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }

        /**
         * The progress bar shows only for the refreshing step.
         */
        private void show(int label, boolean loading) {
            content.setVisibility(VISIBLE);
            progressBar.setVisibility(loading ? VISIBLE : GONE);
            textView.setText(label);
        }
    }
}
