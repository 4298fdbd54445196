/*
 * Stand-in for the wheel widget library's WheelView: a vertical wheel that shows
 * its current item between its neighbours. A vertical drag of one row steps to
 * the previous (down) or next (up) item, wrapping round when cyclic.
 */
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Draws the current item in black with its neighbours in grey one row apart, a row being a third
 * of the view's height, or 1.5 times the text size before layout. setCurrentItem wraps the index
 * when cyclic and ignores any index still out of range; when animated, it slides an offset, which
 * onDraw adds to the baseline, from the row distance to zero.
 */
public class WheelView extends View {
    private NumericWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private Interpolator interpolator;
    private float offset;
    private float lastY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        index = wrap(index);
        if (index < 0 || index >= adapter.getItemsCount()) return;
        if (animated && index != currentItem) {
            ValueAnimator animator = ValueAnimator.ofFloat((index - currentItem) * rowHeight(), 0);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    offset = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        currentItem = index;
        invalidate();
    }

    /** the index wrapped round into the items when cyclic */
    private int wrap(int index) {
        int count = adapter.getItemsCount();
        return cyclic ? (index % count + count) % count : index;
    }

    private float rowHeight() {
        return getHeight() > 0 ? getHeight() / 3f : paint.getTextSize() * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float row = rowHeight();
                while (event.getY() - lastY >= row) {
                    setCurrentItem(currentItem - 1);
                    lastY += row;
                }
                while (lastY - event.getY() >= row) {
                    setCurrentItem(currentItem + 1);
                    lastY -= row;
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null) return;
        float row = rowHeight();
        float baseline = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2 + offset;
        for (int i = -1; i <= 1; i++) {
            int index = wrap(currentItem + i);
            if (index < 0 || index >= adapter.getItemsCount()) continue;
            paint.setColor(i == 0 ? Color.BLACK : Color.LTGRAY);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, baseline + i * row, paint);
        }
    }
}
