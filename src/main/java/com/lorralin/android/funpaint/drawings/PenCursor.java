/*
 * Drives a draggable on-screen pointer: a pen bitmap (or an eraser bitmap in the same place) with
 * a hand bitmap beside it, plus a stroked circle whose radius shrinks on each animationStep call.
 * touchBegan hit-tests the pen and hand and records the grab point, touchMove shifts all three
 * bitmaps by the finger delta, and touchEnd nudges a pointer that has strayed off-screen back and
 * mirrors the bitmaps when it crosses the flip bounds. reset, which setSize calls, derives the
 * start position and flip bounds from the screen size.
 */
package com.lorralin.android.funpaint.drawings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class PenCursor implements IAnimatedObject {
	private Cursor pen;
	private Cursor eras;
	private Cursor hand;
	
	private int screenWidth;
	private int screenHeight;
	private int posX;
	private int posY;
	
	private int horizFlipRightBound;
	private int horizFlipLeftBound;
	private int vertFlipTopBound;
	private int vertFlipBottomBound;
	
	/**
	 * Orientation codes; each Cursor toggles within a pair by subtracting its current value from
	 * the pair's sum, e.g. LEFT+RIGHT-LEFT = 2 = RIGHT.
	 */
	private static final int CURSOR_ORIENT_LEFT = 1;
	private static final int CURSOR_ORIENT_RIGHT = 2;
	private static final int CURSOR_ORIENT_TOP = 4;
	private static final int CURSOR_ORIENT_BOTTOM = 8;
	
	/**
	 * animSz is the circle's starting radius and animStep is both the per-step shrink and the
	 * corner radius of the stroke's path effect.
	 */
	private final int animSz = 40;
	private final int animStep = 10;
	private static final int animInterval = 300;
	private int horizCursorOrientation = CURSOR_ORIENT_LEFT;
	private int vertCursorOrientation = CURSOR_ORIENT_TOP;
	private static Paint paint;
	private boolean isTouch = false;
	private int circleRadius = animSz;
	private int lastX;
	private int lastY;
	private boolean visible = true;
	
	public PenCursor(Bitmap bPen, Bitmap bHand, Bitmap bEras, int offsetX, int offsetY)
	{
		pen = new Cursor(bPen, offsetX, offsetY);
		
		eras = new Cursor(bEras, offsetX, offsetY);
		// The hand starts one pen width to the right of the pen, so the two sit side by side.
		hand = new Cursor(bHand, offsetX + pen.getWidth(), offsetY);
		eras.setVisible(false);
		
		// Default size used until setSize supplies the view's real dimensions.
		screenWidth = 180;
		screenHeight = 240;
		paint = new Paint();
		paint.setDither(true);
		paint.setColor(0xff0088);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
		paint.setPathEffect(new CornerPathEffect(animStep));
		// The colour set above has a zero alpha byte, so this call must come after setColor for
		// the circle to be visible.
		paint.setAlpha(240);
	}
	
	/**
	 * The radius cycles 40, 30, 20, 10, 0, then back to 40. The reset test only trips because
	 * animSz is a multiple of animStep; otherwise the radius would keep falling below zero.
	 */
	public synchronized void animationStep() {
		circleRadius -= animStep;
		if (circleRadius == -animStep) {
			circleRadius = animSz;
		}
	}
	
	public int getAnimationInterval() {
		return animInterval;
	}

	public synchronized void reset() {
		int startX = 50;
		// Start near the bottom-left; with a height of 800 the pointer starts at y 600.
		int startY = screenHeight - 200;
		pen.reset(startX, startY);
		eras.reset(startX, startY);
		hand.reset(startX + pen.getWidth(), startY);
		
		// Pen and eraser are always flipped together so that whichever is shown faces the same
		// way.
		if(pen.getHorizOrient() != CURSOR_ORIENT_LEFT)
		{	pen.flipHoriz();
			eras.flipHoriz();
		}
		
		if(hand.getHorizOrient() != CURSOR_ORIENT_LEFT)
		{	hand.flipHoriz(); 
		}
					
		if(pen.getVertOrient() != CURSOR_ORIENT_TOP)
		{	pen.flipVert();
			eras.flipVert();
		}
		
		horizCursorOrientation = CURSOR_ORIENT_LEFT;
		vertCursorOrientation = CURSOR_ORIENT_TOP;
		// Example: width 480, pen 60 and hand 50 wide gives a right bound of 360 and a left bound
		// of 340; the 20-pixel gap keeps the pointer from flipping back and forth near one edge.
		horizFlipRightBound = screenWidth - (pen.getWidth() + hand.getWidth() + 10);
		horizFlipLeftBound = horizFlipRightBound - 20;
		vertFlipTopBound = screenHeight - (pen.getHeight() + 60); 
		vertFlipBottomBound = vertFlipTopBound - 20;
	}
	
	public synchronized void setSize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		reset();
	}
	
	public synchronized void setVisible(boolean state) { visible = state; }
	
	public void draw(Canvas c)
	{
		if(visible)
		{
			pen.draw(c);
			hand.draw(c);
			eras.draw(c);
			
			// The circle's centre sits 65 or 35 pixels from the pen's top-left corner, depending
			// on which way the pen faces.
			int cX = pen.getLeft();
			int cY = pen.getTop();
			if(vertCursorOrientation == CURSOR_ORIENT_TOP) cY += 65; 
			else cY += 35;
			if(horizCursorOrientation == CURSOR_ORIENT_LEFT) cX += 65; 
			else cX += 35;
			c.drawCircle(cX, cY, circleRadius, paint);
		}
	}
	
	public synchronized boolean touchBegan(int x, int y)
	{
		// Both hit tests run so each Cursor records its own result; the return value is true only
		// when the pen itself was hit.
		boolean handTouch = hand.isTouched(x, y);
		isTouch = handTouch;
		boolean penTouch = pen.isTouched(x, y);
		isTouch |= penTouch;
		if(isTouch)
		{
			// The hand stays shown only if the grab began on it; touchEnd shows it again.
			hand.setVisible(handTouch);
			lastX = x;
			lastY = y;
			// posX/posY track the pen's tip corner, which is the left or right and top or bottom
			// edge depending on the current orientation.
			posX = pen.getLeft();
			if(horizCursorOrientation == CURSOR_ORIENT_RIGHT) posX += pen.getWidth();
			posY = pen.getTop();
			if(vertCursorOrientation == CURSOR_ORIENT_BOTTOM ) posY += pen.getHeight();
		}
		else
		{
			penTouch = false;
		}
		return penTouch;
	}

	public synchronized void touchEnd(int x, int y)
	{
		hand.setVisible(true);
		if(isTouch)
		{
			// touchMove works from lastX, so when x equals lastX this moves the pointer by -posX,
			// e.g. posX -15 shifts it 15 pixels right.
			if(posX < 0) touchMove(x - posX, y);
			else if(posX > screenWidth + 20) touchMove(x - pen.getWidth(), y);
			if(posY < 20) touchMove(x, 40);
			else if(posY > screenHeight - ((vertCursorOrientation == CURSOR_ORIENT_TOP) ? 90 : 30))
			{	touchMove(x, y - pen.getHeight() - ((vertCursorOrientation == CURSOR_ORIENT_TOP) ? 90 : 30));
			}
			
			// On crossing a bound the hand is also moved by twice the pen width so it swaps to the
			// other side of the pen.
			if(horizCursorOrientation == CURSOR_ORIENT_LEFT)
			{	if(posX > horizFlipRightBound)
				{	pen.flipHoriz();
					eras.flipHoriz();
					hand.flipHoriz();
					hand.shiftByX(-pen.getWidth() * 2);
					horizCursorOrientation = CURSOR_ORIENT_RIGHT;
				}			
			} else if(horizCursorOrientation == CURSOR_ORIENT_RIGHT)
			{	if(posX < horizFlipLeftBound)
				{	pen.flipHoriz();
					eras.flipHoriz();
					hand.flipHoriz();
					hand.shiftByX(pen.getWidth() * 2);
					horizCursorOrientation = CURSOR_ORIENT_LEFT;
				}			
			}
			
			if(vertCursorOrientation == CURSOR_ORIENT_TOP)
			{	if(posY > vertFlipTopBound)
				{	pen.flipVert();
					eras.flipVert();
					vertCursorOrientation = CURSOR_ORIENT_BOTTOM;
				}			
			} else if(vertCursorOrientation == CURSOR_ORIENT_BOTTOM)
			{	if(posY < vertFlipBottomBound)
				{	pen.flipVert();
					eras.flipVert();
					vertCursorOrientation = CURSOR_ORIENT_TOP;
				}			
			}
			
			// Resynchronise each bitmap with the tracked orientation in case any of them ended up
			// mirrored differently.
			if(pen.getHorizOrient() != horizCursorOrientation)
			{	pen.flipHoriz();
				eras.flipHoriz();
			}
			if(hand.getHorizOrient() != horizCursorOrientation) hand.flipHoriz();		
			if(pen.getVertOrient() != vertCursorOrientation)
			{	pen.flipVert();
				eras.flipVert();
			}
		}
	}
	
	public synchronized void touchMove(int x, int y)
	{
		if(isTouch)
		{
			// Delta from the previous point; adding it to lastX/lastY leaves them equal to x and
			// y.
			int dX = x - lastX;
			int dY = y - lastY;
			posX += dX;
			posY += dY;
			
			pen.moveBy(dX, dY);
			eras.moveBy(dX, dY);
			hand.moveBy(dX, dY);
			lastX += dX;
			lastY += dY;
		}
	}
	
	public int getX() { return posX; }
	public int getY() { return posY; }
	
	public synchronized void showPen()
	{
		pen.setVisible(true);
		eras.setVisible(false);
	}
	
	public synchronized void showEraser()
	{
		eras.setVisible(true);
		pen.setVisible(false);
	}
	
	/**
	 * One bitmap with its position, hit rectangle and mirror state; the position is held as a
	 * centre, so moves recompute left and top from it.
	 */
	private class Cursor  
	{
		private Bitmap bm;
		private boolean visible = true;
		private final int width;
		private final int height;
		private final int halfWidth;
		private final int halfHeight;
		private int left = 0;
		private int top = 0;
		private int centerX = 0;
		private int centerY = 0;
		private Rect rect;
		private int horizOrient = CURSOR_ORIENT_LEFT;
		private int vertOrient = CURSOR_ORIENT_TOP;
		private boolean isTouch;
		
		public Cursor(Bitmap b, int posX, int posY)
		{
			bm = b;
			width = bm.getWidth();
			height = bm.getHeight();
			halfWidth = width  / 2;
			halfHeight = height / 2;
			reset(posX, posY);
		}
		
		public void reset(int posX, int posY)
		{	
			left = posX;
			top = posY;
			centerX = left + halfWidth;
			centerY = top + halfHeight;
			isTouch = false;
			// A fresh rectangle is built here; later moves update it in place through calcLeftTop.
			rect = new Rect(left, top, left + width, top + height);
		}
		
		public void setVisible(boolean state) { visible = state; }
		
		public int getWidth() { return width; }
		public int getHeight() { return height; }
		public int getLeft() { return left; }
		public int getTop() { return top; }
		public boolean isTouched(int x, int y)
		{
			// The result is kept in isTouch as well as returned.
			isTouch = rect.contains(x, y);
			return isTouch;
		}
		
		public void draw(Canvas canvas)
		{
			if(visible)
			{	canvas.drawBitmap(bm, left, top, null);					
			}
		}
		
		public void moveBy(int byX, int byY)
		{
			moveCenterBy(byX, byY);
		}
		
		public void flipHoriz()
		{
			flip(-1, 1);
			// Toggles between LEFT and RIGHT; flipVert does the same for TOP and BOTTOM.
			horizOrient = CURSOR_ORIENT_LEFT + CURSOR_ORIENT_RIGHT - horizOrient; 
		}

		public void flipVert()
		{
			flip(1, -1);
			vertOrient = CURSOR_ORIENT_TOP + CURSOR_ORIENT_BOTTOM - vertOrient; 
		}
		
		public int getHorizOrient() { return horizOrient; }
		public int getVertOrient() { return vertOrient; }
		
		public void shiftByX(int x)
		{
			moveCenterBy(x, 0);
		}
		
		private void calcLeftTop()
		{
			left = centerX - halfWidth;
			top = centerY - halfHeight;
			rect.set(left, top, left + width, top + height);
		}
		
		private void moveCenterBy(int byX, int byY)
		{
			centerX += byX;
			centerY += byY;
			calcLeftTop();
		}
		
		/**
		 * Replaces the bitmap with a copy mirrored by a negative scale; width and height stay the
		 * same, so the hit rectangle and centre remain valid.
		 */
		private void flip(float ratioX, float ratioY)
		{
			Matrix m = new Matrix();
			m.postScale(ratioX, ratioY);
	        bm = Bitmap.createBitmap(bm, 0, 0, width, height, m, true);
		}
	}
}
