/*
 * Draws five dots, filling the first starMark of them, and sizes itself at 16dp per dot.
 * setStarCount clamps the count to 0..5 and redraws. A tap converts its x position to a count
 * through that same call and then tells the listener, so setting the count in code never notifies
 * the listener.
 */
package com.sollevia.petshop.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars in a row: setStarCount shows a mark, a tap on a star sets the mark to it.
 */
public class StarBar extends View {
    private static final int STARS = 5;

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float starMark = 0;
    private OnStarChangeListener onStarChangeListener;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarCount(int count) {
        starMark = Math.max(0, Math.min(STARS, count));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener onStarChangeListener) {
        this.onStarChangeListener = onStarChangeListener;
    }

    /** wrap_content: five 16dp stars (the default measure would take all the room offered). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 16dp per dot unless the parent's spec forces or caps the size. At
        // density 3 each dot is 48px, so the view asks for a width of 240px.
        int star = Math.round(16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STARS, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cell size is the smaller of the height and a fifth of the width, so the dots stay
        // round in any aspect ratio. Each dot is centred in its cell with a radius of 0.4 of the
        // cell.
        float size = Math.min(getHeight(), getWidth() / (float) STARS);
        for (int i = 0; i < STARS; i++) {
            paint.setColor(i < starMark ? Color.parseColor("#FFB400") : Color.parseColor("#DDDDDD"));
            canvas.drawCircle(size * i + size / 2, size / 2, size * 0.4f, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Each fifth of the width is one star. On a 500px bar, a lift at x 230 gives 230/100 =
            // 2, plus 1, so three stars; an x beyond the width still clamps to 5.
            setStarCount((int) (event.getX() / (getWidth() / (float) STARS)) + 1);
            if (onStarChangeListener != null) {
                onStarChangeListener.onStarChange(starMark);
            }
        }
        // Returning true for every event, ACTION_DOWN included, is what lets the view receive the
        // later ACTION_UP.
        return true;
    }
}
