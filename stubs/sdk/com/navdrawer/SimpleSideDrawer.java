// Stand-in for SimpleSideDrawer (outside library, not served): a side panel laid over the Activity's window, at
// its left edge, hidden until toggle(). a(layoutRes) sets the panel's content; findViewById finds views in it.
// The panel sits in the window's decor view, so a later setContentView keeps it and the Activity's own
// findViewById finds its views too.
package com.navdrawer;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer {
    private final Activity activity;
    private final FrameLayout leftBehind;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
        leftBehind = new FrameLayout(activity);
        leftBehind.setVisibility(View.GONE);
        leftBehind.setClickable(true);
        // the theme's background colour keeps the panel opaque and its text readable
        TypedArray theme = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        leftBehind.setBackgroundColor(theme.getColor(0, Color.WHITE));
        theme.recycle();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(leftBehind,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.START));
    }

    public View a(int layoutRes) {
        leftBehind.removeAllViews();
        return activity.getLayoutInflater().inflate(layoutRes, leftBehind, true);
    }

    public void toggle() {
        leftBehind.setVisibility(leftBehind.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (leftBehind.getVisibility() == View.VISIBLE) {
            leftBehind.bringToFront();
        }
    }

    public View getLeftBehindView() {
        return leftBehind;
    }

    public View findViewById(int id) {
        return leftBehind.findViewById(id);
    }
}
