/*
 * Lets the user set a mood and a comment for a day shown on the dashboard, and saves them as a
 * weight record. It reads and writes the static DashboardActivity.dateState, which holds the day
 * list, the step records and the last selected indexes. The left and right handlers change the
 * mood; buttons or horizontal swipes caught in dispatchTouchEvent call them, and each change
 * redraws the images and the mood text. On save it either builds a new manual record or edits the
 * selected record in place, passes it to the data manager and closes the screen.
 */
package com.melridor.fit.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.model.WeightRecord;

public class WriteMoodRecActivity extends BaseActivity {
    /**
     * Holds the mood on screen. It starts as okay unless onCreate loads the selected record's
     * mood, and each change is followed by refreshMoodImages.
     */
    MoodLevel mood = MoodLevel.okay;
    /**
     * Mood texts indexed by MoodLevel ordinal, so the array needs at least one entry per MoodLevel
     * value.
     */
    String[] moodTexts;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_mood_activity);

        // -1 means no record is selected. Otherwise the selected record's comment and mood fill
        // the screen.
        if (DashboardActivity.dateState.lastStepIndex != -1) {
            TextView commentEdit = (TextView) findViewById(R.id.edit_mood_comment);
            commentEdit.setText(DashboardActivity.dateState.steps
                    .get(DashboardActivity.dateState.lastStepIndex).comment);
            mood = DashboardActivity.dateState.steps
                    .get(DashboardActivity.dateState.lastStepIndex).mood;
        }
        // Loaded before refreshMoodImages, which indexes into this array.
        moodTexts = getResources().getStringArray(R.array.mood_string_array);
        refreshMoodImages();
    }

    public void onWriteMoodClick(View v) {
        try {
            // A missing extra gives -1, which creates a new record. Only the sign of this value is
            // used; the edited record comes from lastStepIndex.
            int listWeightIndex = getIntent().getIntExtra("ListWeightIndex", -1);
            if (listWeightIndex < 0) {
                WeightRecord record = new WeightRecord();
                record.inputSource = MeasureSource.manual;
                record.memberId = SyncFlow.getCurrentMemberId();
                record.mood = mood;
                record.comment = String.valueOf(((EditText) findViewById(R.id.edit_mood_comment))
                        .getText());
                // The record is dated by parsing the selected dashboard day with the ISO format. A
                // parse failure jumps to the catch, and nothing is saved.
                record.timestamp = AppConfig.isoDateFormat
                        .parse(DashboardActivity.dateState.dates
                                .get(DashboardActivity.dateState.lastDateIndex));
                // Index 0 or no selection (-1) takes the current member's weight instead of a
                // record's weight.
                if (DashboardActivity.dateState.lastStepIndex > 0) {
                    record.weight = DashboardActivity.dateState.steps
                            .get(DashboardActivity.dateState.lastStepIndex).weight;
                } else {
                    record.weight = SyncFlow.getCurrentMember().weight;
                }
                // The new record is saved with the modify action, the same action the edit branch
                // uses.
                SyncFlow.dataManager.updateWeight(record, EditAction.modify);
            } else {
                // The shared dashboard record is changed in place before the update call, so the
                // in-memory list keeps the new mood and comment even if updateWeight throws.
                DashboardActivity.dateState.steps
                        .get(DashboardActivity.dateState.lastStepIndex).mood = mood;
                DashboardActivity.dateState.steps
                        .get(DashboardActivity.dateState.lastStepIndex).comment = String
                        .valueOf(((EditText) findViewById(R.id.edit_mood_comment)).getText());
                SyncFlow.dataManager.updateWeight(
                        DashboardActivity.dateState.steps
                                .get(DashboardActivity.dateState.lastStepIndex),
                        EditAction.modify);
            }

        } catch (Exception e) {
            // Any failure, such as a bad date string or an index out of range, is logged, and the
            // save is skipped.
            logError("onWriteMoodClick()", e, this);
        }
        // Runs after both success and failure, so the screen closes after every save attempt.
        finish();
    }

    /**
     * Shows the face and the level point image for the current mood, then sets the mood text by
     * ordinal. Each case loads both bitmaps through ImageUtility with ARGB_8888, and the default
     * case draws the same images as okay.
     */
    void refreshMoodImages() {
        switch (mood) {
            case bad:// terrible
                ((ImageView) findViewById(R.id.iv_my_mood)).setImageBitmap(ImageUtility
                        .loadBitmap(this, R.drawable.health_icon_face_terrible,
                                Bitmap.Config.ARGB_8888, 1));
                ((ImageView) findViewById(R.id.iv_my_mood_health_icon_point))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_point_1,
                                Bitmap.Config.ARGB_8888, 1));
                break;
            case notsogood:// nook
                ((ImageView) findViewById(R.id.iv_my_mood))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_face_nook,
                                Bitmap.Config.ARGB_8888, 1));
                ((ImageView) findViewById(R.id.iv_my_mood_health_icon_point))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_point_2,
                                Bitmap.Config.ARGB_8888, 1));
                break;
            case okay:// average
                ((ImageView) findViewById(R.id.iv_my_mood))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_face_average,
                                Bitmap.Config.ARGB_8888, 1));
                ((ImageView) findViewById(R.id.iv_my_mood_health_icon_point))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_point_3,
                                Bitmap.Config.ARGB_8888, 1));
                break;
            case great:// nice
                ((ImageView) findViewById(R.id.iv_my_mood))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_face_nice,
                                Bitmap.Config.ARGB_8888, 1));
                ((ImageView) findViewById(R.id.iv_my_mood_health_icon_point))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_point_4,
                                Bitmap.Config.ARGB_8888, 1));
                break;
            case awesome:
                ((ImageView) findViewById(R.id.iv_my_mood))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_face_great,
                                Bitmap.Config.ARGB_8888, 1));
                ((ImageView) findViewById(R.id.iv_my_mood_health_icon_point))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_point_6,
                                Bitmap.Config.ARGB_8888, 1));
                break;
            default:
                ((ImageView) findViewById(R.id.iv_my_mood))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_face_average,
                                Bitmap.Config.ARGB_8888, 1));
                ((ImageView) findViewById(R.id.iv_my_mood_health_icon_point))
                        .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_icon_point_3,
                                Bitmap.Config.ARGB_8888, 1));
                break;
        }
        ((TextView) findViewById(R.id.tv_my_mood)).setText(moodTexts[mood
                .ordinal()]);
    }

    /**
     * Touches inside this area are passed on without swipe tracking. A new Rect has all sides at
     * 0, so until its bounds are set only the point (0,0) lies inside.
     */
    Rect touchBounds = new Rect();

    /**
     * Inclusive on all four edges, so a point on the border counts as inside.
     */
    public boolean containsPoint(float x, float y, Rect rect) {
        return rect.left <= x && rect.right >= x && rect.top <= y
                && rect.bottom >= y;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touches outside touchBounds track a swipe. The event always goes on to the normal
        // dispatch afterwards.
        if (!containsPoint(ev.getX(), ev.getY(), touchBounds)) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A down event records the start x of a possible swipe.
                startX = ev.getX();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                lastTouchX = ev.getX();
                // A move of more than 100 px to the right steps the mood once and resets the
                // start, so a long drag steps once for each further 100 px. For example, start 50
                // and move to 160 gives 110, which makes one step and makes 160 the new start.
                if ((lastTouchX - startX) > 100) {
                    startX = lastTouchX;
                    onRightClick(null);
                }

                // After a right step startX was just reset, so the difference is 0 here, and one
                // move never triggers both directions.
                if ((lastTouchX - startX) < -100) {
                    startX = lastTouchX;
                    onLeftClick(null);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Moves to the previous MoodLevel by ordinal, stops at the first one, and redraws. Swipes pass
     * null because the view is not read.
     */
    public void onRightClick(View v) {
        if (mood.ordinal() <= 0) {
            mood = MoodLevel.values()[0];
        } else {
            mood = MoodLevel.values()[mood.ordinal() - 1];
        }
        refreshMoodImages();
    }

    /**
     * Moves to the next MoodLevel by ordinal, stops at the last one, and redraws. Swipes pass null
     * because the view is not read.
     */
    public void onLeftClick(View v) {
        if (mood.ordinal() >= MoodLevel.values().length - 1) {
            mood = MoodLevel.values()[MoodLevel.values().length - 1];
        } else {
            mood = MoodLevel.values()[mood.ordinal() + 1];
        }
        refreshMoodImages();
    }
}
