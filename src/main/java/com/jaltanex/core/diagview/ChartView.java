/*
 * Draws a line chart of numeric readings under three header strings, with a grid, a value scale on
 * the left and a polyline. setValStr parses each new reading text, pushes the number onto the
 * front of values and recomputes maxValue, minValue and valueStep. onDraw then lays the plot out
 * from the current view size, trims values to what fits and draws the newest reading at the left
 * edge. plotRect and values are the state shared between the two; plotRect.left and plotRect.top
 * are fixed once in init. Every setter calls invalidate, so each change is redrawn.
 */
package com.jaltanex.core.diagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.view.View;

import java.text.DecimalFormat;
import java.util.LinkedList;

public class ChartView extends View {

    /**
     * Plot area inside the view. left and top are fixed in init; bottom and right are recomputed
     * on every onDraw from the current size, and the grid, border, scale and polyline are all
     * placed against it.
     */
    protected RectF plotRect;
    protected Rect drawingRect;
    protected RectF drawingRectF;
    protected TextPaint textPaint;
    protected Paint paint;

    /**
     * Readings, newest first: setValStr adds at the front and onDraw drops from the back, so once
     * the plot is full the oldest readings are discarded.
     */
    protected LinkedList<Float> values;
    /**
     * Set by setValStr over all stored readings; valueStep is always one eighth of maxValue minus
     * minValue, matching the eight grid rows.
     */
    protected float maxValue;
    protected float minValue;
    protected float valueStep;
    protected String numStr;
    protected String nameStr;
    protected String valStr;

    /**
     * Two fixed decimals for the scale labels, e.g. 3.5 is drawn as 3.50.
     */
    protected DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public ChartView(Context context) {
        super(context);
        init();
    }

    /**
     * Creates the reusable paints, paths and rectangles once, so onDraw allocates none of them.
     * plotRect.left reserves the width of five digits at text size 30 for the scale labels, and
     * plotRect.top reserves two text lines for the header strings.
     */
    protected void init() {
        dashEffect = new DashPathEffect(new float[]{3, 3}, 0);

        solidGridPath = new Path();
        dashedGridPath = new Path();

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        plotRect = new RectF();
        drawingRect = new Rect();
        drawingRectF = new RectF();

        textPaint.setTextSize(30);

        plotRect.left = textPaint.measureText("00000");
        plotRect.top =
                (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) * 2;

        values = new LinkedList<Float>();
        // cancel overscroll glow
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Default grey background; ChartListAdapter replaces it on each update.
        setGradientBackground(0xFFD0D0D5, 0xFF8B8B90);
    }

    /**
     * Builds a new rounded gradient from start to end, top to bottom by GradientDrawable's
     * default, with a 10 dp corner radius. Colours are ARGB ints, so the alpha byte counts.
     */
    public void setGradientBackground(int start, int end) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(new int[]{start, end});
        gradientDrawable.setCornerRadius(10 * getResources().getDisplayMetrics().density);
        setBackground(gradientDrawable);
    }

    private DashPathEffect dashEffect;
    private Path solidGridPath;
    private Path dashedGridPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float density = getResources().getDisplayMetrics().density;

        // All layout below is derived from the visible area on every draw, so a resize needs no
        // extra handling.
        getDrawingRect(drawingRect);
        drawingRectF.set(drawingRect);

        paint.setStrokeWidth(density);
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);

        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // draw num string
        if (numStr != null) {
            // A baseline of minus the font's top puts the text's top edge at the view's top.
            // numStr sits in the left margin reserved for the scale; nameStr starts at the plot's
            // left edge.
            canvas.drawText(numStr, 3 * density, -textPaint.getFontMetrics().top, textPaint);
        }
        // draw name string
        if (nameStr != null) {
            canvas.drawText(nameStr, plotRect.left, -textPaint.getFontMetrics().top, textPaint);
        }
        // draw value string
        if (valStr != null) {
            // Baseline just above plotRect.top, so the value fills the second of the two header
            // lines reserved in init.
            canvas.drawText(valStr, plotRect.left, plotRect.top - textPaint.getFontMetrics().bottom,
                    textPaint);
        }

        // Smaller centred text for the time labels; plotRect.bottom is then set from this size so
        // exactly one label line fits below the plot.
        textPaint.setTextSize(20);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // bottom
        plotRect.bottom = drawingRect.bottom - textPaint.getFontMetrics().bottom +
                textPaint.getFontMetrics().top;
        // vertical grid lines and time labels
        float stepY = (plotRect.bottom - plotRect.top) / 8;
        // Equal steps make the grid cells square: a plot 400 px high gives stepY and stepX of 50.
        float stepX = stepY;
        int timeCounter = 1;
        int stepCounter = 0;
        float currentX = plotRect.left + stepX;
        solidGridPath.reset();
        dashedGridPath.reset();
        // A vertical line is added only while a full step still fits before the view's right edge.
        // Example: left 100, right 500, step 50 gives lines at 150 through 400 (stepCounter 6) and
        // stops at 450. Even counts get a solid line and a label such as 2S or 4S; odd counts get
        // a dashed line.
        while (currentX < drawingRect.right - stepY) {
            if (timeCounter % 2 == 0) {
                canvas.drawText(timeCounter + "S", currentX,
                        drawingRect.bottom - textPaint.getFontMetrics().bottom, textPaint);
                solidGridPath.moveTo(currentX, plotRect.top);
                solidGridPath.lineTo(currentX, plotRect.bottom);
            } else {
                dashedGridPath.moveTo(currentX, plotRect.top);
                dashedGridPath.lineTo(currentX, plotRect.bottom);
            }
            currentX += stepX;
            ++timeCounter;
            ++stepCounter;
        }
        // The right edge lies one step past the last vertical line, so the plot is stepCounter + 1
        // steps wide; 450 in the example above.
        plotRect.right = currentX;

        // Solid and dashed lines are gathered in separate paths, so each set needs one drawPath
        // with its own path effect.
        paint.setPathEffect(null);
        canvas.drawPath(solidGridPath, paint);
        paint.setPathEffect(dashEffect);
        canvas.drawPath(dashedGridPath, paint);

        // keep only as many values as fit into the plot
        int toRemove = values.size() - stepCounter - 2;
        // stepCounter + 2 readings give stepCounter + 1 segments, exactly the plot width: in the
        // example, 8 readings span 7 steps from 100 to 450. A negative count removes nothing.
        for (int i = 0; i < toRemove; ++i) {
            values.removeLast();
        }

        // horizontal grid lines
        solidGridPath.reset();
        dashedGridPath.reset();
        float currentY = plotRect.top + stepY;
        while (currentY < plotRect.bottom) {
            // Row index from the top: rows 2, 4 and 6 are solid and the odd rows dashed. Lines end
            // at the plotRect.right just computed, which is why this pass runs after the vertical
            // one.
            Path currentPath = (int) ((currentY - plotRect.top) / stepY) % 2 == 0 ? solidGridPath : dashedGridPath;
            currentPath.moveTo(plotRect.left, currentY);
            currentPath.lineTo(plotRect.right, currentY);
            currentY += stepY;
        }

        // draw grid
        paint.setPathEffect(null);
        canvas.drawPath(solidGridPath, paint);
        paint.setPathEffect(dashEffect);
        canvas.drawPath(dashedGridPath, paint);

        // draw edge
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density * 2);
        paint.setPathEffect(null);
        // The border is drawn after the grid so it covers the grid lines' ends.
        canvas.drawRect(plotRect, paint);

        // In this class values is filled only by setValStr, which also sets maxValue and minValue,
        // so the range used below is defined whenever this branch runs.
        if (!values.isEmpty()) {
            // draw scale
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float value = maxValue;
            // Nine labels run from maxValue down to minValue in steps of valueStep, one per
            // horizontal line including the top and bottom edges. The baseline is moved down by
            // half the font's top so each label sits roughly centred on its line.
            float scaleY = plotRect.top - textPaint.getFontMetrics().top / 2;
            // Integer digits plus three for the dot and two decimals; labels longer than eight
            // characters are squeezed sideways. Example: maxValue 123456 gives len 9 and a scale
            // of 8/9.
            float len = String.valueOf((int) value).length() + 3;
            textPaint.setTextScaleX(Math.min(1, 8.0f / len));
            for (int i = 0; i < 9; ++i) {
                canvas.drawText(decimalFormat.format(value), plotRect.left - 2, scaleY, textPaint);
                scaleY += stepY;
                value -= valueStep;
            }
            // Reset so the next draw's header and time labels are not squeezed.
            textPaint.setTextScaleX(1);

            // draw graph
            paint.setColor(Color.BLUE);
            paint.setAntiAlias(true);
            paint.setPathEffect(null);
            currentX = plotRect.left;
            int valueIter = 0;
            // Newest reading at plotRect.left, each older one a step further right. There is one
            // segment per adjacent pair, so a single reading draws nothing. y maps maxValue to the
            // top and minValue to the bottom: max 10, min 0, height 400 and reading 2.5 give offY
            // 300.
            while (valueIter < values.size() - 1) {
                float offY = (maxValue - values.get(valueIter)) / (maxValue - minValue) *
                        (plotRect.bottom - plotRect.top);
                float y1 = plotRect.top + offY;
                float x1 = currentX;
                float x2 = x1 + stepX;
                float y2 = plotRect.top + (maxValue - values.get(valueIter + 1)) / (maxValue - minValue) *
                        (plotRect.bottom - plotRect.top);
                canvas.drawLine(x1, y1, x2, y2, paint);
                currentX = x2;
                ++valueIter;
            }
        }
    }

    /**
     * Null hides the text; each setter schedules a redraw.
     */
    public void setNameStr(String nameStr) {
        this.nameStr = nameStr;
        invalidate();
    }

    public void setNumStr(String numStr) {
        this.numStr = numStr;
        invalidate();
    }

    public void setValStr(String valStr) {
        this.valStr = valStr;
        invalidate();
        if (valStr != null) {
            // The sign comes only from a leading '-'. Everything except digits and dots is then
            // stripped, so "-12.5 V" becomes -12.5. A result with two dots fails to parse: no
            // value is added, but the new valStr is still drawn.
            int sign = valStr.startsWith("-") ? -1 : 1;
            String str = valStr.replaceAll("[^.0-9]", "");
            if (!str.isEmpty()) {
                try {
                    this.values.addFirst(sign * Float.valueOf(str));
                } catch (NumberFormatException ignored) {
                    return;
                }
                // The range is rescanned over every stored reading, not only the new one.
                this.maxValue = this.values.getFirst();
                this.minValue = this.values.getFirst();
                for (Float f : this.values) {
                    this.maxValue = Math.max(this.maxValue, f);
                    this.minValue = Math.min(this.minValue, f);
                }
                // A flat series would give a zero range, which onDraw divides by when placing
                // points. Widening by 4 each way fixes this: readings all 5 give max 9, min 1 and
                // step 1.
                if (this.maxValue == this.minValue) {
                    this.maxValue += 4;
                    this.minValue -= 4;
                }
                this.valueStep = (this.maxValue - this.minValue) / 8;
            }
        }
    }
}
