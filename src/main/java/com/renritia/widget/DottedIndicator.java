/*
 * Draws a page indicator: a horizontal row of equal dots centred in the view, with one dot in the
 * selected colour that slides along the row by a fractional offset. onSizeChanged derives the dot
 * size, the spacing and the left margin from the view's height and width. setDotCount and
 * setDotSpacing recompute the margin once a width is known. onDraw paints the base dots first,
 * then the selected dot over them.
 */
package com.renritia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DottedIndicator extends View {

    private Paint mPaint;
    private int width = 0;
    private int height = 0;
    private int dotCount = 0;
    private int defaultColor;
    private int selectedColor;
    private int dotSize = 0;
    private int dotSpacing = 0;
    private int margins = 0;
    private float selectionOffset = 0;

    public DottedIndicator(Context context) {
        super(context);
        init();
    }

    public DottedIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DottedIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);

        defaultColor = Color.GRAY;
        selectedColor = Color.RED;
    }


    public void setColors(int defaultColor, int selectedColor) {
        this.defaultColor = defaultColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        // A width of 0 means the view has not been laid out yet, so onSizeChanged computes the
        // margin later.
        if (width != 0)
            margins = (width - (dotCount * dotSize + (dotCount - 1) * dotSpacing)) / 2;
    }

    public void setDotSpacing(int spacing) {
        this.dotSpacing = spacing;
        if (width != 0)
            margins = (width - (dotCount * dotSize + (dotCount - 1) * dotSpacing)) / 2;
    }

    public void setSelectionOffset(float offset) {
        this.selectionOffset = offset;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Height 30 gives a dot diameter of 10 and a spacing of 15, replacing any spacing set
        // before layout.
        dotSize = height / 3;
        dotSpacing = dotSize * 3 / 2;
        // Width 200 with 3 dots gives (200 - (30 + 30)) / 2 = 70, which centres the row.
        margins = (width - (dotCount * dotSize + (dotCount - 1) * dotSpacing)) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount != 0) {

            mPaint.setColor(defaultColor);
            for (int i = 0; i < dotCount; i++) {
                // Dot i is centred at the margin, plus i steps of dotSize + dotSpacing, plus the
                // radius.
                canvas.drawCircle(margins + (dotSize + dotSpacing) * i + dotSize / 2, height / 2, dotSize / 2, mPaint);
            }
            mPaint.setColor(selectedColor);
            // An offset of 1.5 puts the selected dot halfway between the second and third dots.
            canvas.drawCircle(margins + dotSize / 2 + selectionOffset * (dotSize + dotSpacing), height / 2, dotSize / 2, mPaint);
        }
    }
}
