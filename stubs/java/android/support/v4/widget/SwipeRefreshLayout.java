/*
 * Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout, which no
 * registry here serves. Written from this project's callers only: it holds one scrolling child; a
 * pull down while that child is at its top calls onRefresh, and a spinner shows while refreshing.
 */
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The spinner stays hidden for the whole pull and shows only once a release past the distance
 * starts a refresh, whereas the support library's widget draws its indicator and moves it with the
 * finger while the pull goes on.
 */
public class SwipeRefreshLayout extends FrameLayout {
    public static final int LARGE = 0;
    public static final int DEFAULT = 1;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private final int touchSlop;
    private final float pullDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean pulling;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 64 * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setSize(DEFAULT);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            spinner.bringToFront();
        }
    }

    /**
     * Only the first color is used in this stub, while the support library's widget cycles its
     * spinner through every color it is given.
     */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            spinner.setIndeterminateTintList(
                    ColorStateList.valueOf(getResources().getColor(colorResIds[0])));
        }
    }

    public void setProgressBackgroundColor(int color) {
        spinner.setBackgroundColor(getResources().getColor(color));
    }

    public void setSize(int size) {
        int side = (int) ((size == LARGE ? 56 : 40) * getResources().getDisplayMetrics().density);
        spinner.getLayoutParams().width = side;
        spinner.getLayoutParams().height = side;
        spinner.requestLayout();
    }

    /** Places the spinner {@code end} pixels below the top while it shows. */
    public void setProgressViewEndTarget(boolean scale, int end) {
        ((LayoutParams) spinner.getLayoutParams()).topMargin = end;
        // The scale argument is ignored in this stub, unlike the support library, where true makes
        // the spinner scale up as it comes into view.
        spinner.requestLayout();
    }

    private boolean childAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner) {
                return !child.canScrollVertically(-1);
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && childAtTop()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                pulling = pulling || (ev.getY() - downY > touchSlop && childAtTop());
                return true;
            case MotionEvent.ACTION_UP:
                if (pulling && !refreshing && ev.getY() - downY >= pullDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                pulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
