package com.solvevik.zalroza.ritto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its OnLoadListener for the next page once its last row comes into view,
 * until setLoadFull(true) says there is no more.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnLoadListener onLoadListener;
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
