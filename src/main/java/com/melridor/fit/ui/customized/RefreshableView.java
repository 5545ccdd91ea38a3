/*
 * Pull-to-refresh container that inflates a header above its other children and hides it behind a
 * negative top margin on first layout. scrollHeader then reveals the header by scrolling to the
 * given pull offset. Status moves through the four STATUS_ values, and updateHeaderView redraws
 * the arrow, text and last-updated time only when the status differs from previousStatus.
 * startRefresh runs a RefreshFetchTask on this view. finishRefresh stores the completion time in
 * shared preferences under a key per refreshId, then a ScrollBackTask scrolls the content back.
 */
package com.melridor.fit.ui.customized;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.activity.DashboardActivity;

public class RefreshableView extends LinearLayout implements View.OnTouchListener {

    public static final int STATUS_PULL_TO_REFRESH = 0;
    public static final int STATUS_RELEASE_TO_REFRESH = 1;
    public static final int STATUS_REFRESHING = 2;
    public static final int STATUS_REFRESH_FINISHED = 3;
    OnRefreshListener refreshListener;
    // pixels the header moves back per step
    static final int SCROLL_SPEED = 25;
    /**
     * Last status the header was drawn for; updateHeaderView compares it with currentStatus to
     * skip repeat updates.
     */
    private int previousStatus = STATUS_REFRESH_FINISHED;
    private View headerView;
    private ViewGroup.MarginLayoutParams headerParams;
    int headerHeight;
    private SharedPreferences prefs;
    private OnLoadListener loadListener;
    public ProgressBar progressBar;
    /**
     * Suffix of the preference key "updated_at" + refreshId, so each distinct id keeps its own
     * last-update time; it is -1 until setOnRefreshListener runs.
     */
    private int refreshId = -1;
    private ListView listView;
    private boolean atTop;
    private boolean laidOut;

    int scrollOffset;
    private TextView descriptionView;
    private ImageView arrowView;
    private long updatedAt;
    private TextView updatedView;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh1, null, true);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pbConnect_progress_bar);
        arrowView = (ImageView) headerView.findViewById(R.id.arrow);
        descriptionView = (TextView) headerView.findViewById(R.id.description);
        updatedView = (TextView) headerView.findViewById(R.id.updated_at);
        setOrientation(VERTICAL);
        addView(headerView, 0);
    }

    int currentStatus = STATUS_REFRESH_FINISHED;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first layout that changes size, since the header's height is 0 before
        // it has been laid out.
        if (changed && !laidOut) {
            headerHeight = headerView.getHeight();
            headerParams = (MarginLayoutParams) headerView.getLayoutParams();
            // A margin of minus the header height places the header just above the view's top
            // edge.
            headerParams.topMargin = -headerHeight;
            // Child 0 is the header, so the list must be the second child declared in the layout;
            // any other view type there throws ClassCastException.
            listView = (ListView) getChildAt(2);
            listView.setOnTouchListener(this);
            laidOut = true;
        }
    }

    /**
     * Hands list touches to this LinearLayout's own onTouchEvent and returns its result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * The old status is saved first so updateHeaderView can detect the change.
     */
    public void setCurrentStatus(int along) {
        previousStatus = currentStatus;
        currentStatus = along;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Must be called before scrollHeader, which calls the load listener without a null check.
     */
    public void setOnRefreshListener(OnRefreshListener refreshListener, OnLoadListener mloadListener,
                                     int refreshID) {
        this.refreshListener = refreshListener;
        this.loadListener = mloadListener;
        this.refreshId = refreshID;
    }

    public void startRefresh() {
        RefreshFetchTask refreshFetchTask = new RefreshFetchTask(this);
        refreshFetchTask.execute(new Void[0]);
    }

    /**
     * The time is stored before scrolling back so the next header update reports it; commit writes
     * synchronously on the calling thread.
     */
    public void finishRefresh() {
        currentStatus = STATUS_REFRESH_FINISHED;
        prefs.edit().putLong("updated_at" + refreshId, System.currentTimeMillis()).commit();
        new ScrollBackTask(this).execute();

    }
    /**
     * An empty list counts as at the top. Otherwise the first visible item must be item 0 with its
     * top at 0, so a partly scrolled first row returns false.
     */
    public boolean isAtTop() {
        View childView = listView.getChildAt(0);
        if (childView != null) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            if (firstVisiblePos == 0 && childView.getTop() == 0) {
                atTop = true;
            } else {
                atTop = false;
            }
        } else {
            atTop = true;
        }
        return atTop;
    }

    public void updateHeaderView() {
        if (previousStatus != currentStatus) {
            if (currentStatus == STATUS_PULL_TO_REFRESH) {
                descriptionView.setText(getResources().getString(R.string.pull_to_refresh));
                arrowView.setVisibility(VISIBLE);
                progressBar.setProgress(0);
                rotateArrow();
            } else if (currentStatus == STATUS_REFRESHING) {
                descriptionView.setText(getResources().getString(R.string.refreshing));
                arrowView.clearAnimation();
                arrowView.setVisibility(GONE);
            } else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
                descriptionView.setText(getResources().getString(R.string.release_to_refresh));
                arrowView.setVisibility(VISIBLE);
                rotateArrow();
            }
            updateTimeText();
        }
    }

    /**
     * Pulling turns the arrow from 180 to 360 degrees, and release-to-refresh turns it from 0 to
     * 180. Both rotate about its center over 100 ms, and fillAfter keeps the final angle.
     */
    private void rotateArrow() {
        float pivotX = arrowView.getWidth() / 2f;
        float pivotY = arrowView.getHeight() / 2f;
        float fromDegrees = 0f;
        float toDegrees = 0f;
        if (currentStatus == STATUS_PULL_TO_REFRESH) {
            fromDegrees = 180f;
            toDegrees = 360f;
        } else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
            fromDegrees = 0f;
            toDegrees = 180f;
        }

        RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }

    /**
     * Picks the largest unit that fits, using 30-day months and 360-day years. For example,
     * 5,400,000 ms (90 minutes) lands in the hour branch and shows 1 plus the hour suffix. A
     * missing key reads -1, and a stored time in the future gives a negative interval.
     */
    private void updateTimeText() {
        updatedAt = prefs.getLong("updated_at" + refreshId, -1);
        long timeInterval = System.currentTimeMillis() - updatedAt;
        String timeText = "";
        if (updatedAt == -1) {
            timeText = getResources().getString(R.string.not_updated_yet);
        } else if (timeInterval < 0) {
            timeText = getResources().getString(R.string.time_error);
        } else if (timeInterval < 60 * 1000) {
            timeText = getResources().getString(R.string.updated_just_now);
        } else if (timeInterval < 60 * 60 * 1000) {
            long minutes = timeInterval / (60 * 1000);
            // DashboardActivity.context is static and must be set before this runs.
            String ids_3rd_min = minutes + DashboardActivity.context.getString(R.string.ids_3rd_min);
            timeText = String.format(getResources().getString(R.string.updated_at), ids_3rd_min);
        } else if (timeInterval < 24 * 60 * 60 * 1000) {
            long hours = timeInterval / (60 * 60 * 1000);
            String ids_3rd_hr = hours + DashboardActivity.context.getString(R.string.ids_3rd_hr);
            timeText = String.format(getResources().getString(R.string.updated_at), ids_3rd_hr);
        } else if (timeInterval < (long) 30 * 24 * 60 * 60 * 1000) {
            long days = timeInterval / (24 * 60 * 60 * 1000);
            String ids_3rd_day = days + DashboardActivity.context.getString(R.string.ids_3rd_day);
            timeText = String.format(getResources().getString(R.string.updated_at), ids_3rd_day);
        } else if (timeInterval < (long) 12 * 30 * 24 * 60 * 60 * 1000) {
            long months = timeInterval / ((long) 30 * 24 * 60 * 60 * 1000);
            String ids_3rd_month = months + DashboardActivity.context.getString(R.string.ids_3rd_month);
            timeText = String.format(getResources().getString(R.string.updated_at), ids_3rd_month);
        } else {
            long years = timeInterval / ((long) 12 * 30 * 24 * 60 * 60 * 1000);
            String ids_3rd_year = years + DashboardActivity.context.getString(R.string.ids_3rd_year);
            timeText = String.format(getResources().getString(R.string.updated_at), ids_3rd_year);
        }
        updatedView.setText(timeText);
    }

    /**
     * i is the pull distance. Scrolling to -(i + headerHeight) moves the header's top edge from
     * -headerHeight to i pixels below this view's top.
     */
    public void scrollHeader(int i) {
        loadListener.onLoad();
        scrollOffset = i;
        scrollTo(0, -(scrollOffset + headerHeight));
        // previousStatus is then synced, so repeated calls with the same status do not restart the
        // arrow animation.
        if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
            updateHeaderView();

            listView.setPressed(false);
            listView.setFocusable(false);
            listView.setFocusableInTouchMode(false);
            previousStatus = currentStatus;
        }
    }

    /**
     * Blocks the calling thread; ScrollBackTask calls it from its background thread between scroll
     * steps.
     */
    final void sleepMillis(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }
}
