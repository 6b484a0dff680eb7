package com.solvevik.zalroza.ritto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its OnLoadListener for the next page once its last row comes into view,
 * until setLoadFull(true) says there is no more, and its OnRefreshListener for a reload when it is
 * pulled down from its top.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnLoadListener onLoadListener;
    private OnRefreshListener onRefreshListener;
    private float pullStartY = -1;
    private boolean loading;
    private boolean loadFull;

    public AutoListView(Context context) {
        this(context, null);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** A pull that starts with the first row at the top and goes down a tenth of the height refreshes. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
            pullStartY = atTop ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pullStartY >= 0 && event.getY() - pullStartY > getHeight() / 10f && onRefreshListener != null) {
                onRefreshListener.onRefresh();
            }
            pullStartY = -1;
        }
        return super.dispatchTouchEvent(event);
    }

    public void finishLoading() {
        loading = false;
    }

    public void setLoadFull(boolean loadFull) {
        this.loadFull = loadFull;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One request at a time: loading stays set until the page arrives and finishLoading runs.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !loading && !loadFull && onLoadListener != null) {
            loading = true;
            onLoadListener.onLoad();
        }
    }
}
