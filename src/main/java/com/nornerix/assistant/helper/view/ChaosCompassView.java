package com.nornerix.assistant.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass dial: 北 points north once setVal gets the azimuth the device faces.
 */
public class ChaosCompassView extends View {
    private static final String[] DIRECTIONS = {"北", "东", "南", "西"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();

    public ChaosCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns the dial so that north sits at -azimuth degrees from the top. */
    public void setVal(float azimuth) {
        setRotation(-azimuth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.9f;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 60f);
        canvas.drawCircle(cx, cy, r, paint);
        // A tick every 30 degrees, a direction every 90.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(r / 5f);
        for (int degree = 0; degree < 360; degree += 30) {
            canvas.save();
            canvas.rotate(degree, cx, cy);
            canvas.drawLine(cx, cy - r, cx, cy - r * 0.9f, paint);
            if (degree % 90 == 0) {
                paint.setColor(degree == 0 ? Color.RED : Color.WHITE);
                canvas.drawText(DIRECTIONS[degree / 90], cx, cy - r * 0.65f, paint);
                paint.setColor(Color.WHITE);
            }
            canvas.restore();
        }
        needle.reset();
        needle.moveTo(cx, cy - r * 0.5f);
        needle.lineTo(cx - r / 12f, cy);
        needle.lineTo(cx + r / 12f, cy);
        needle.close();
        paint.setColor(Color.RED);
        canvas.drawPath(needle, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r / 12f, paint);
    }
}
