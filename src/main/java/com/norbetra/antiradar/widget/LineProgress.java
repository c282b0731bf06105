/*
 * The view keeps one progress value and three paints. Each setter stores its value and calls
 * invalidate, so onDraw repaints the track, the bar and the label from scratch.
 */
package com.norbetra.antiradar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar: the track, the progress from 0 to 100 over it and the percentage as a label.
 * Wider than tall it fills from the left, otherwise from the bottom.
 */
public class LineProgress extends View {

    private final Paint trackPaint = new Paint();
    private final Paint progressPaint = new Paint();
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.DKGRAY);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        // A square view counts as wide, so it fills from the left.
        if (w >= h) {
            canvas.drawRect(0, 0, w * progress / 100f, h, progressPaint);
        } else {
            // With h = 120 and progress 25, the bar spans y = 90 to 120, so it grows upward from
            // the bottom edge.
            canvas.drawRect(0, h - h * progress / 100f, w, h, progressPaint);
        }
        // The text is 80% of the shorter side; a 40 by 200 bar gets 32 px text.
        labelPaint.setTextSize(Math.min(w, h) * 0.8f);
        // ascent is negative and descent positive, so subtracting their average puts the middle of
        // the glyphs at h/2.
        canvas.drawText(progress + "%", w / 2f, h / 2f - (labelPaint.ascent() + labelPaint.descent()) / 2, labelPaint);
    }
}
