/*
 * Draws a scrolling line chart of up to three series on a square grid. addValue parses a text
 * reading into the front of one series and refreshes that series' min and max. onDraw sizes the
 * grid from the view and trims each series to the points that fit. It then scales all series to
 * one shared range and draws the newest point at the left edge.
 */
package com.jaltanex.activity.diagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

public class StreamChartView extends View {
	
	/**
	 * onDraw colors series 0 white, 1 red and 2 green.
	 */
	static final int SERIES_COUNT = 3;
	
	/**
	 * 表格坐标轴Rect
	 */
	RectF axisRect;

	/**
	 * 绘制路径
	 */
	Path path;
	
	/**
	 * 画线用的画笔
	 */
	Paint linePaint;
	
	/**
	 * 字体Paint
	 */
	TextPaint textPaint;
	
	/**
	 * 绘图可视区域大小
	 */
	Rect clipRect;
	RectF plotRect;
	
	/**
	 * 保持的历史数据序列
	 */
	ArrayList<LinkedList<Float>> series;
	
	/**
	 * Per-series extremes set by addValue; onDraw uses them only for series that currently hold
	 * values.
	 */
	float[] maxValues;
	float[] minValues;
	float stepValue;
	String lastValue;

	DecimalFormat valueFormat = new DecimalFormat("0.00");
	
	public StreamChartView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		float widthDp = getResources().getDisplayMetrics().density;
		linePaint.setStrokeWidth(widthDp);
		
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		
		axisRect = new RectF();
		clipRect = new Rect();
		plotRect = new RectF();
		
		// Size 30 fixes the left margin (five digits wide) and the top margin (two text lines)
		// once; onDraw draws its labels at size 20.
		textPaint.setTextSize(30);
		axisRect.left =  textPaint.measureText("00000");
		axisRect.top = (2 * (textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top));
		
		series = new ArrayList<LinkedList<Float>>();
		for (int i = 0; i < SERIES_COUNT; i++) {
			series.add(new LinkedList<Float>());
		}
		maxValues = new float[SERIES_COUNT];
		minValues = new float[SERIES_COUNT];

		path = new Path();
		
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	public void clear() {
		for (LinkedList<Float> l : series) {
			l.clear();
		}
	}
	
	/**
	 * Takes the sign from a leading minus, then keeps only digits and dots, so "-12.5 km/h"
	 * becomes -12.5. Null, an index past the last series, nothing left after stripping, or a rest
	 * Float cannot parse such as "1.2.3" is ignored, but lastValue is still set.
	 */
	public void addValue(String value, int position) {
		lastValue = value;
		if (value == null || position >= series.size()) {
			return;
		}
		int sign = value.startsWith("-") ? -1 : 1;
		value = value.replaceAll("[^.0-9]", "");
		if (value.isEmpty()) {
			return;
		}
		LinkedList<Float> currentSeries = series.get(position);
		try {
			currentSeries.addFirst(sign * Float.valueOf(value));
		} catch (NumberFormatException e) {
			return;
		}
		maxValues[position] = currentSeries.getFirst();
		minValues[position] = currentSeries.getFirst();
		for (float s : currentSeries) {
			maxValues[position] = Math.max(maxValues[position], s);
			minValues[position] = Math.min(minValues[position], s);
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float dip = getResources().getDisplayMetrics().density;
		// 重新设置绘图区SIZE
		getDrawingRect(clipRect);
		plotRect.set(clipRect);
		
		// 再画座标格
		linePaint.setStrokeWidth(1 * dip);
		linePaint.setAntiAlias(false);
		linePaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(20);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Leaves one text line at the bottom for the time labels.
		axisRect.bottom = clipRect.bottom - textPaint.getFontMetrics().bottom + textPaint.getFontMetrics().top;
		// 8分格
		final int PARTS = 8;
		// Eight rows; columns use the same width, so grid cells are square.
		float stepHeight = (axisRect.bottom - axisRect.top)/PARTS;
		float stepWidth = stepHeight;
		float x = axisRect.left + stepWidth;
		int i = 1, j = 0;
		// Columns are added until less than one step remains at the right; j counts the vertical
		// lines, and every second line gets a label such as "2S".
		while (x < clipRect.right - stepWidth) {
			canvas.drawLine(x, axisRect.top, x, axisRect.bottom, linePaint);
			if (i % 2 == 0) {
				canvas.drawText(i + "S", x, clipRect.bottom - textPaint.getFontMetrics().bottom, textPaint);
			}
			x += stepWidth;
			i++;
			j++;
		}
		axisRect.right = x;
		float y = axisRect.top + stepHeight;
		while (y < axisRect.bottom) {
			canvas.drawLine(axisRect.left, y, axisRect.right, y, linePaint);
			y += stepHeight;
		}
		
		// 去除移出屏幕的节点，最多保留（竖线数 + 2）个
		int removeNum;
		for (LinkedList<Float> s : series) {
			// Keeps the newest j + 2 points: 10 vertical lines leave 12 points, and older ones are
			// dropped from the tail.
			removeNum = s.size() - j - 2;
			for (int c = 0; c < removeNum; c++) {
				s.removeLast();
			}
		}
		// 画坐标框
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * dip);
		canvas.drawRect(axisRect, linePaint);
		
		// 最坐标确定
		// Only series that hold values set the range; with none it is 0.
		float maxValue = -Float.MAX_VALUE;
		float minValue = Float.MAX_VALUE;
		for (int seriesIndex = 0; seriesIndex < series.size(); seriesIndex++) {
			if (series.get(seriesIndex).size() > 0) {
				maxValue = Math.max(maxValue, maxValues[seriesIndex]);
				minValue = Math.min(minValue, minValues[seriesIndex]);
			}
		}
		// No series held data, so the range collapses to zero.
		if (maxValue < minValue) {
			maxValue = minValue = 0;
		}
		// Widens a flat range so the scaling below never divides by zero: readings that are all 5
		// give 4.6 to 5.4 and a stepValue of 0.1.
		if (maxValue == minValue) {
			maxValue += 0.4;
			minValue -= 0.4;
		}
		stepValue = (maxValue - minValue) / PARTS;
		
		// 按数值位数压缩刻度文字宽度
		textPaint.setTextAlign(Paint.Align.RIGHT);
		float valueTextWidth = 0;
		float value = maxValue;
		y = axisRect.top - textPaint.getFontMetrics().top/2;
		// Estimates label width as the integer digits plus three for the point and two decimals;
		// past eight the labels are squeezed, so a max of 123456 gives 9 and a scale of 8/9.
		valueTextWidth = (String.valueOf((int)maxValue).length() + 3);
		textPaint.setTextScaleX(Math.min(1, PARTS/valueTextWidth));
		for (int labelIndex = 0; labelIndex < (PARTS + 1); labelIndex++) {
			canvas.drawText(valueFormat.format(value), axisRect.left - 2, y, textPaint);
			y += stepHeight;
			value -= stepValue;
		}
		textPaint.setTextScaleX(1);

		// 再划曲线, 这是主体
		linePaint.setAntiAlias(true);
		linePaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
		linePaint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
		for (int seriesIndex = 0; seriesIndex < series.size(); seriesIndex++) {
			path.reset();
			// The newest value sits on the left edge, and each older one is one column further
			// right.
			x = axisRect.left;
			for (j = 0; j < series.get(seriesIndex).size(); j++) {
				// maxValue maps to axisRect.top and minValue to axisRect.bottom.
				y = ((maxValue - series.get(seriesIndex).get(j))/(maxValue - minValue)) * (axisRect.bottom - axisRect.top) + axisRect.top;
				if (j == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				x += stepWidth;
			}
			switch (seriesIndex) {
			case 0:
				linePaint.setColor(Color.WHITE);
				break;
			case 1:
				linePaint.setColor(Color.RED);
				break;
			case 2:
				linePaint.setColor(Color.GREEN);
				break;
			default:
				break;
			}
			canvas.drawPath(path, linePaint);
		}
	}
	

}
