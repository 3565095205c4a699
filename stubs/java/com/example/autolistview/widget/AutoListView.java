/*
 * Stand-in for the outside widget com.example.autolistview.widget.AutoListView, which no registry
 * here serves. Written from this project's callers only: a ListView whose row 0 is a header that
 * shows the refresh state. Pulling the list down from its top past the header's height and letting
 * go refreshes; onRefreshComplete ends it. With loading enabled, a footer row asks for more when
 * the list is scrolled to its end.
 */
package com.example.autolistview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    static final String PULL = "Pull down to refresh";
    static final String RELEASE = "Release to refresh";
    static final String REFRESHING = "Refreshing…";
    static final String LOADING = "Loading…";

    private final TextView header;
    private final TextView footer;
    private final int pullDistance;
    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private boolean loadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private float startY = -1;

    public AutoListView(Context context) {
        this(context, null);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        pullDistance = 4 * pad;
        header = row(context, PULL, pad);
        footer = row(context, LOADING, pad);
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    private static TextView row(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public void setLoadEnable(boolean enable) {
        loadEnable = enable;
        if (enable) {
            if (getFooterViewsCount() == 0) {
                addFooterView(footer, null, false);
            }
        } else {
            removeFooterView(footer);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText(PULL);
    }

    public void onLoadComplete() {
        loading = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && getFirstVisiblePosition() == 0) {
                    startY = ev.getY();
                }
                if (startY >= 0 && !refreshing) {
                    header.setText(ev.getY() - startY >= pullDistance ? RELEASE : PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (startY >= 0 && !refreshing && ev.getY() - startY >= pullDistance) {
                    refreshing = true;
                    header.setText(REFRESHING);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                }
                startY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loadEnable && !loading && !refreshing && scrollState == SCROLL_STATE_IDLE
                && getLastVisiblePosition() == getCount() - 1 && onLoadListener != null) {
            loading = true;
            onLoadListener.onLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
