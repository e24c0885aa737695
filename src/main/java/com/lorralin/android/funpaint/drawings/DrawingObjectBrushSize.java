/*
 * An overlay drawn as a rounded frame with a filled bar inside whose height follows curSize. It is
 * also an IAnimatedObject whose step grows that size by 4 every 1000 ms, wrapping from 44 back to
 * 4.
 */
package com.lorralin.android.funpaint.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DrawingObjectBrushSize extends DrawingObject implements IAnimatedObject {
	private final int animInterval = 1000;
	private final int minBrushSize = 4;
	private final int maxBrushSize = 44;
	private final int sizeStep = 4;
	private float height = 80.0f, width = 44.0f;
	private float x = 10.0f, y = 10.0f;
	private RectF rf;
	private int curSize = minBrushSize;
	
	public DrawingObjectBrushSize() {
		super();
		rf = new RectF();
		updateRectangleShape();
	}

	@Override
	public void draw(Canvas canvas) {		
		int insetX = minBrushSize;		
		// Centres the bar vertically. In the 44-high frame set by setFrameLen, a curSize of 20
		// gives an inset of 12 on each side, so the bar is 20 high.
		int curInsetY = (maxBrushSize - curSize) / 2;
		int curColor = paint.getColor();
		
		canvas.drawRoundRect(rf, 10.f, 10.f, paint);
		
		paint.setStyle(Paint.Style.FILL);
		
		// Shrinks the shared rectangle in place: by 4 on each side horizontally and by curInsetY
		// on each side vertically.
		rf.inset(insetX, curInsetY);
		canvas.drawRoundRect(rf, 10.f, 10.f, paint);
		
		paint.setColor(curColor);
		paint.setStyle(Paint.Style.STROKE);
		
		// Reverses the inset so that rf again describes the frame for the next draw.
		rf.inset(-insetX, -curInsetY);
	}
	
	private void updateRectangleShape() {
		rf.bottom = y + height;
		rf.top = y;
		rf.left = x;
		rf.right = x + width;
	}

	public void setCoordinates(int xpos, int ypos) {
		x = xpos;
		y = ypos;
		updateRectangleShape();
	}

	public void setColor(int color) {
		paint.setColor(color);
		
	}

	public void setCurSize(int size) {
		curSize = size;		
	}

	public void setFrameLen(int len) {
		// Width is measured from x so the right edge lands at len; the height is fixed at 44, so a
		// bar of full size fills the frame.
		width = len - x;
		height = maxBrushSize;
		
		updateRectangleShape();
	}

	@Override
	public int getAnimationInterval() {		
		return animInterval;
	}

	@Override
	public void animationStep() {
		curSize += sizeStep;
		if (curSize >= maxBrushSize) {
			curSize = minBrushSize;
		}
	}

	public int getCurSize() {
		return curSize;
	}

}
