/*
 * Pull-to-refresh container that puts an inflated header above its children and lets the user drag
 * it down from the top of a ListView. The header is hidden by a negative top margin equal to its
 * height. onTouch, installed on the list, moves that margin with the finger and switches between
 * pulling and release states. On lift it starts RefreshTask or CollapseTask, which animate the
 * margin and write state themselves. updateHeaderState redraws the arrow and texts on a state
 * change, and the last-update time comes from default shared preferences under a key built from
 * refreshKey.
 */
package com.melridor.fit.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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
	/**
	 * The tasks write 2 and 3 directly into state, so these codes must stay in step with
	 * RefreshTask and CollapseTask.
	 */
	private static final int DONE = 3;
	private static final int PULLING = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;
	private ListView listView;
	RefreshListener refreshListener;
	private PullListener pullListener;
	private SharedPreferences prefs;
	/**
	 * Suffix of the preferences key holding the last update time; it stays -1 until
	 * setOnRefreshListener is called.
	 */
	private int refreshKey = -1;
	View headerView;
	private ImageView arrowView;
	public ProgressBar progressBar;
	private TextView descriptionView;
	private TextView updatedView;
	/**
	 * restingMargin is the negative header height that hides the header; state is also read and
	 * written by the tasks.
	 */
	int restingMargin, state = DONE;
	/**
	 * Last state the header was drawn for, so updateHeaderState redraws only on a change.
	 */
	private int previousState = state;
	ViewGroup.MarginLayoutParams headerParams;
	/**
	 * layoutDone keeps the onLayout setup to a single run; ableToPull is true while the list sits
	 * at its top.
	 */
	private boolean ableToPull, layoutDone;
	/**
	 * Raw screen Y where pulling became possible; move distance is measured from it.
	 */
	private float downY;
	private long updatedAt;
	private int touchSlop;
	
	public RefreshableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Adding the header without params gives it LinearLayout params, which are
        // MarginLayoutParams, so the cast in onLayout holds.
        headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh1, null, true);
        progressBar = (ProgressBar) headerView.findViewById(R.id.pbConnect_progress_bar);
        arrowView = (ImageView) headerView.findViewById(R.id.arrow);
        descriptionView = (TextView) headerView.findViewById(R.id.description);
        updatedView = (TextView) headerView.findViewById(R.id.updated_at);
        
        // Moves shorter than this many pixels are left to the list.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.setOrientation(LinearLayout.VERTICAL);
        
        addView(headerView, 0);
    }


	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Runs once, on the first changed layout, because the header height is known only after
        // measuring.
        if (changed && !layoutDone) {
            // For example, a 120-pixel header gives restingMargin -120, placing it just above the
            // top edge.
            restingMargin = -headerView.getHeight();
            headerParams = (ViewGroup.MarginLayoutParams) headerView.getLayoutParams();
            headerParams.topMargin = restingMargin;
            // Child 0 is the header, and the third child is expected to be the ListView.
            listView = (ListView) getChildAt(2);
            listView.setOnTouchListener(this);
            layoutDone = true;
        }
    }
	
	@Override public boolean onTouch(View view, MotionEvent event) {
		boolean consumed = false;
		// Recomputed on every event, since the list may scroll between events.
		setIsAbleToPull(event);

        if (ableToPull) {
            final float y;
            int moveY; 
            // Default comes before ACTION_MOVE, so it handles UP by fall-through and any other
            // action such as cancel, but not MOVE.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    ableToPull = false;
                    // falls through to start the matching animation
                default:
                	// Released past fully shown means animate to margin 0 and refresh; still
                	// pulling means animate back to hidden.
                	if (state == RELEASE) {
                        new RefreshTask(this).execute();
                    } else if (state == PULLING) {
                        new CollapseTask(this).execute();
                    }
                	
            		break;
                case MotionEvent.ACTION_MOVE:
                    y = event.getRawY();
                    moveY = (int) (y - downY);
                    // && binds tighter than ||, so any move shorter than touchSlop returns false,
                    // as does an upward move while the header is hidden.
                    if (moveY <= 0 && headerParams.topMargin <= restingMargin || moveY < touchSlop) {
						return false;
					}
                    
                    // While refreshing, the header stays where it is.
                    if (state != REFRESHING) {
                        // topMargin is still the previous move's value, so the state reflects
                        // where the header was before this update.
                        if (headerParams.topMargin > 0) {
                            state = RELEASE;
                        } else {
                            state = PULLING;
                            pullListener.onPullThreshold();
                        }
                        
                        // The header follows half the finger distance minus 25. For example, a
                        // 250-pixel pull gives margin 100, so the next move switches to RELEASE.
                        headerParams.topMargin = (moveY / 2) - 25;
                        headerView.setLayoutParams(headerParams);                           
                    }
                    break;
            }
            
            // Whenever pulling or release is active, the event is consumed and the list is kept
            // from showing a pressed or focused item.
            if (state == PULLING || state == RELEASE) {
                updateHeaderState();
                listView.setPressed(false);
                listView.setFocusable(false);
                listView.setFocusableInTouchMode(false);
                // Recorded after updateHeaderState, so the next call redraws only if the state
                // changes again.
                previousState = state;
                consumed = true;
            }
        }
        return consumed;
    }
	
	/**
	 * onTouch calls pullListener without a null check, so it must be set before the first pull
	 * move.
	 */
	public void setOnRefreshListener(RefreshListener refreshListener, PullListener pullListener, int refreshKey) {
        this.refreshListener = refreshListener;
        this.pullListener = pullListener;
        this.refreshKey = refreshKey;
    }
	
	/**
	 * Pulling is allowed when the list has no children or its first item is at the very top;
	 * otherwise any partly shown header is hidden again.
	 */
	private void setIsAbleToPull(MotionEvent event) {
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            int firstVisiblePos = listView.getFirstVisiblePosition();
            if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
                // downY is reset only on entering the pullable state, so a pull that begins after
                // scrolling measures from where the list reached the top.
                if (!ableToPull) {
                    downY = event.getRawY();
                }
                
                ableToPull = true;
            } else {
                if (headerParams.topMargin != restingMargin) {
                    headerParams.topMargin = restingMargin;
                    headerView.setLayoutParams(headerParams);
                }
                
                ableToPull = false;
            }
        } else {
            ableToPull = true;
        }
    }
    
    /**
     * DONE has no branch of its own and refreshes only the last-update text.
     */
    final void updateHeaderState() {
        if (previousState != state) {
            if (state == PULLING) {
                descriptionView.setText(getResources().getString(R.string.pull_to_refresh));
                arrowView.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                rotateArrow();
            } else if (state == RELEASE) {
            	descriptionView.setText(getResources().getString(R.string.release_to_refresh));
                arrowView.setVisibility(View.VISIBLE);
                rotateArrow();
            } else if (state == REFRESHING) {
            	descriptionView.setText(getResources().getString(R.string.refreshing));
                arrowView.clearAnimation();
                arrowView.setVisibility(View.GONE);
            }
            
            updateLastUpdatedText();
        }
    }
    
    private void rotateArrow() {
        // Pivoting on the arrow's center makes it spin in place.
        float from = 0, to = 0, pivotX = arrowView.getWidth() / 2f, pivotY = arrowView.getHeight() / 2f;

        // Pulling turns 180 to 360 degrees and release 0 to 180, so the two states point opposite
        // ways; setFillAfter keeps the end angle.
        if (state == PULLING) {
            from = 180;
            to = 360;
        } else if (state == RELEASE) {
            from = 0;
            to = 180;
        }
        
        RotateAnimation animation = new RotateAnimation(from, to, pivotX, pivotY);
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowView.startAnimation(animation);
    }
    
    private void updateLastUpdatedText() {
        // -1 means no update time was ever stored under this key.
        updatedAt = prefs.getLong("updated_at" + refreshKey, -1);
		long updateDuration = System.currentTimeMillis() - updatedAt;
        String updateText = null;
        
        if (updatedAt == -1L) {
        	updateText = getResources().getString(R.string.not_updated_yet);
        } else if (updateDuration < 0) {
			updateText = getResources().getString(R.string.time_error);
		} else if (updateDuration < 1000 * 60) {
			updateText = getResources().getString(R.string.updated_just_now);
		} else if (updateDuration < 1000 * 60 * 60) {
			long updateMin = updateDuration / (1000 * 60);
			String updateTemp = updateMin + DashboardActivity.context.getString(R.string.ids_3rd_min);
			updateText = String.format(getResources().getString(R.string.updated_at), updateTemp);
		} else if (updateDuration < 1000 * 60 * 60 * 24) {
			long updateHour = updateDuration / (1000 * 60 * 60);
			String updateTemp = updateHour + DashboardActivity.context.getString(R.string.ids_3rd_hr);
			updateText = String.format(getResources().getString(R.string.updated_at), updateTemp);
		} else if (updateDuration < 1000L * 60 * 60 * 24 * 30) {
			long updateDay = updateDuration / (1000 * 60 * 60 * 24);
			String updateTemp = updateDay + DashboardActivity.context.getString(R.string.ids_3rd_day);
			updateText = String.format(getResources().getString(R.string.updated_at), updateTemp);
		} else if (updateDuration < 1000L * 60 * 60 * 24 * 30 * 12) {
			long updateMonth = updateDuration / (1000L * 60 * 60 * 24 * 30);
			String updateTemp = updateMonth + DashboardActivity.context.getString(R.string.ids_3rd_month);
			updateText = String.format(getResources().getString(R.string.updated_at), updateTemp);
		} else {
			long updateYear = updateDuration / (1000L * 60 * 60 * 24 * 30 * 12);
			String updateTemp = updateYear + DashboardActivity.context.getString(R.string.ids_3rd_year);
			updateText = String.format(getResources().getString(R.string.updated_at), updateTemp);
		}
		
        updatedView.setText(updateText);
    }
    
    /**
     * Called from the tasks' background threads to space out animation steps; an interrupt only
     * logs and cuts that pause short.
     */
    final void pauseFor(int duration) {
        try {
        	Thread.sleep(duration);
        } catch (InterruptedException ex) {
        	ex.printStackTrace();
        }
    }
}
