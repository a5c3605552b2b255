/*
 * Vertical index strip that draws a list of labels, one per fixed-height row from the top, and
 * reports the label under the finger. onSizeChanged derives the row height from the view height,
 * and onDraw and onTouchEvent both use it, so a touch at y maps to row y divided by that height.
 * The touched row, kept in lastIndex, is drawn as white text on a filled circle until a different
 * row is touched.
 */
package com.pelvilix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.pelvilix.R;

import java.util.List;

public class QuickIndexBar extends View {

    public interface OnTouchLetterListener {
        void onTouchLetter(String letter, int position);
    }

    private Paint paint;
    private int width;
    private float cellHeight;
    private OnTouchLetterListener listener;
    /**
     * Text color of rows that are not highlighted; the size below is in dp and is converted to
     * pixels in init.
     */
    private int DEFAULT_COLOR = Color.BLACK;
    private int DEFAULT_SIZE = 10;
    private List<String> indexList = null;
    /**
     * Row of the latest touch, or -1 before any touch. It can fall outside the list range when the
     * finger goes past the rows.
     */
    private int lastIndex;

    public QuickIndexBar(Context context) {
        super(context);
        lastIndex = -1;
        init();
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        lastIndex = -1;
        init();
    }

    public QuickIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lastIndex = -1;
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(DEFAULT_COLOR);
        paint.setTextSize(dpToPx(DEFAULT_SIZE));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getMeasuredWidth();
        // The view is always split into 24 rows, each 10 px shorter, whatever the list size. For
        // example, a 960 px view gives 960/24 - 10 = 30 px rows.
        cellHeight = getMeasuredHeight() * 1.0f / 24 - 10;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        List<String> temp = indexList;
        if (temp == null || temp.size() < 1) {
            return;
        }
        for (int i = 0; i < temp.size(); i++) {
            float x = width >> 1;
            // The baseline centres the text in row i: half a row, plus half the text height, plus
            // i rows. For example, row 2 with 30 px rows and 10 px text sits at 15 + 5 + 60 = 80.
            float y = (cellHeight / 2) + (getTextHeight(temp.get(i)) >> 1) + i * cellHeight;

            if (lastIndex == i) {
                paint.setColor(getResources().getColor(R.color.color_36F3F1));
                // The circle is centred on the middle of the text, with a radius of half the text
                // size plus 6 px, for example 15 + 6 = 21 px at density 3.
                canvas.drawCircle(x,
                        y - (getTextHeight(temp.get(i)) >> 1),
                        (dpToPx(DEFAULT_SIZE) >> 1) + 6, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(DEFAULT_COLOR);
            }
            canvas.drawText(temp.get(i), x, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(Color.TRANSPARENT);
                float y = event.getY();
                // Example: y = 75 with 30 px rows gives row 2.
                index = (int) (y / cellHeight); // 当前滑动到的索引

                // The listener fires only when the row changes, lies inside the list and a
                // listener is set, so moving within one row reports it once.
                if (lastIndex != index
                        && indexList != null
                        && (index >= 0 && index < indexList.size())
                        && listener != null) {
                    listener.onTouchLetter(indexList.get(index), index);
                }
                lastIndex = index;
                break;
            case MotionEvent.ACTION_MOVE:
                y = event.getY();
                index = (int) (y / cellHeight); // 当前滑动到的索引

                if (lastIndex != index
                        && indexList != null
                        && (index >= 0 && index < indexList.size())
                        && listener != null) {
                    listener.onTouchLetter(indexList.get(index), index);
                }
                lastIndex = index;
                break;

            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // Redraws after every event so the highlight follows lastIndex. Returning true keeps the
        // move events of the gesture coming.
        invalidate();
        return true;
    }

    /**
     * 计算方法displayRect实际就是我们所需要的文字的宽和高
     *
     * @param text 需要画的文本
     * @return 文本的高度
     */
    private int getTextHeight(String text) {
        Rect displayRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), displayRect);
        return displayRect.height();
    }

    public void setOnTouchLetterListener(OnTouchLetterListener listener) {
        this.listener = listener;
    }

    public void setIndexList(List<String> indexList) {
        this.indexList = indexList;
        // New labels need a redraw, but the row height does not depend on the list.
        requestLayout();
        invalidate();
    }

    /**
     * Scales by density. Example: 10 at density 3 gives 30 px.
     */
    int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

}
