package com.nornerix.assistant.helper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One line of text drawn at a horizontal offset, the "dx" property DmActivity's animator drives.
 */
public class BulletTextView extends AppCompatTextView {
    private float dx;

    public BulletTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width of the whole text in one line at the current size. */
    public float getTextWidth() {
        return getPaint().measureText(getText().toString());
    }

    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Vertically centred baseline.
        float y = (getHeight() - metrics.ascent - metrics.descent) / 2f;
        canvas.drawText(getText().toString(), dx, y, paint);
    }
}
