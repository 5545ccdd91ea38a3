package com.melridor.fit.ui.customized;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {
    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the result of super.onMeasure without reapplying the measure spec limits, so the
     * size can exceed what the parent offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int actualWidth = this.getMeasuredWidth();
        int actualHeight = this.getMeasuredHeight();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float widthPixels = dm.widthPixels;

        // A measured width of 0 gives no aspect ratio to scale by, so the size from
        // super.onMeasure is kept as it is.
        float rate;

        // scale the view to the full screen width, keeping its aspect ratio
        rate = actualWidth == 0 ? 1f : widthPixels / actualWidth;
        // Example: measured 360×240 on a 1080-pixel-wide display gives rate 3.0 and a size of
        // 1080×720. The casts truncate fractions.
        actualWidth = (int)(actualWidth * rate);
        actualHeight = (int)(actualHeight * rate);

        setMeasuredDimension(actualWidth, actualHeight);
    }
}
