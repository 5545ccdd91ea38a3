/*
 * Draws a bar chart between two axes with arrowheads. setDate scales raw counts to fractions of
 * their maximum and stores them in values. onDraw turns each fraction into a 30-pixel-wide bar,
 * drawing the last bar in the axis color and the earlier ones in translucent white.
 */
package com.melridor.fit.ui.customized;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColumnView extends View{
    /**
     * Pixel sizes from dpToPx. Only the two-argument constructor sets them, so the other
     * constructors leave them at 0.
     */
    private int gap, margin, lineWidth;
    List<Float> values = new ArrayList<>();

    public ColumnView(Context context) {
        super(context);
    }

    public ColumnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dpToPx(context, 9);
        margin = dpToPx(context, 12);
        lineWidth = dpToPx(context, 3);
    }

    public ColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 9 dp at density 1.5 gives 13.5
     * + 0.5, so 14.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + .5f);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setARGB(0xff, 0x91, 0xd3, 0x20);

        Path path = new Path();
        path.reset();
        path.moveTo(gap / 2, 0);
        path.lineTo(0, margin);
        path.lineTo(gap, margin);
        path.close();
        canvas.drawPath(path, p);
        p.setStrokeWidth(lineWidth);
        canvas.drawLine(gap / 2, margin / 2, gap / 2, this.getHeight() - margin / 2 + lineWidth, p);
        canvas.drawLine(gap / 2, this.getHeight() - gap / 2, this.getWidth() - margin / 2, this.getHeight() - gap / 2, p);

        Path xpath = new Path();
        xpath.reset();
        xpath.moveTo(this.getWidth(), this.getHeight() - gap / 2);
        xpath.lineTo(this.getWidth() - margin, this.getHeight() - gap);
        xpath.lineTo(this.getWidth() - margin, this.getHeight());
        xpath.close();
        canvas.drawPath(xpath, p);

        if (values.size() == 0) {
            return;
        }

        // Each bar gets a slot of (width - 2*margin)/n pixels, and this width is the slot minus
        // the 30-pixel bar. For a 1080-pixel view with margin 36 and 5 values, the slot is 201 and
        // width is 171.
        int width = (this.getWidth() - margin * 2) / values.size() - 30;
        p.setStyle(Paint.Style.FILL);
        for (int a = 0; a < values.size(); a++) {
            // Bar a starts one slot per index after the y-axis: with gap 27 and lineWidth 9, a = 1
            // starts at 201 + 36 = 237.
            int x1 = a * (30 + width) + gap + lineWidth;
            if (values.size() == 1){
                x1 = (int) (width/2);
            }
            // A fraction v places the bar top v*height above the bottom, less margin: v = 0.5 in a
            // 300-pixel view with margin 36 gives y1 = 114.
            int y1 = (int) (this.getHeight() - values.get(a) * this.getHeight()) - margin;
            int x2 = x1 + 30;
            int y2 = this.getHeight() - gap / 2 - lineWidth / 2;
            Rect rect = new Rect(x1, y1, x2, y2);
            if (a ==  (values.size() - 1)) {
                p.setARGB(0xff, 0x91, 0xd3, 0x20);
                canvas.drawRect(rect, p);
            } else {
                p.setARGB(100, 255, 255, 255);
                canvas.drawRect(rect, p);
            }
        }
    }

    /**
     * dates must hold at least one element, and zero entries are skipped. Each call appends to
     * values without clearing it: {0, 50, 100} adds 0.5 and 1.0.
     */
    public void setDate(long[] dates) {
        long max = dates[0];
        for (int a = 0; a < dates.length; a++) {
            if (max < dates[a]) {
                max = dates[a];
            }
        }

        for (int a = 0; a < dates.length; a++) {
            if (dates[a] != 0) {
                values.add((float) dates[a] / (float) max);
            }
        }

    }
}
