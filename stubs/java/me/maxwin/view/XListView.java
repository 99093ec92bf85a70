// Stand-in for the XListView library (me.maxwin.view.XListView), written from the app's calls.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/** A ListView that asks for a refresh on a pull-down at the top and for more items when scrolled to the end. */
public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean pullLoadEnable, refreshing, loading, pullArmed, gestureUsed; // gestureUsed: one request per touch gesture
    private float downY, pullStartY, dragDy;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private String refreshTime;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
                checkLoadMore();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                checkLoadMore();
            }
        });
    }

    public void setXListViewListener(IXListViewListener l) { listener = l; }

    public void setPullLoadEnable(boolean enable) { pullLoadEnable = enable; }

    public void stopRefresh() { refreshing = false; }

    public void stopLoadMore() { loading = false; }

    /** Remembers the label of the last refresh time (this stand-in has no header to show it in). */
    public void setRefreshTime(String time) { refreshTime = time; }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = pullStartY = y;
                dragDy = 0;
                gestureUsed = false;
                pullArmed = atTop();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                dragDy = y - downY;
                if (!pullArmed && atTop()) { pullArmed = true; pullStartY = y; }
                float threshold = 50 * getResources().getDisplayMetrics().density;
                if (pullArmed && !gestureUsed && !refreshing && listener != null && y - pullStartY > threshold && atTop()) {
                    gestureUsed = true;
                    refreshing = true;
                    listener.onRefresh();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pullArmed = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    /** When a user-driven upward scroll or fling shows the last item, asks for more (once per gesture, and not again until stopLoadMore()). */
    private void checkLoadMore() {
        if (!pullLoadEnable || gestureUsed || loading || refreshing || listener == null || getCount() == 0) return;
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || dragDy >= 0) return;
        if (getLastVisiblePosition() >= getCount() - 1) {
            loading = gestureUsed = true;
            listener.onLoadMore();
        }
    }
}
