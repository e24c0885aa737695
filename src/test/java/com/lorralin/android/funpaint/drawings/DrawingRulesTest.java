/*
 * Checks the parts under the drawing screen without an activity. These are PenCursor hit tests,
 * edge pull-backs and side flips on a 320x370 surface, and CommandManager's draw order, eraser
 * paint and undo. They also cover AnimationManager timing on the main looper and the brush size
 * cycle. Each test builds its own objects; only the timer tests share the main looper's clock.
 */
package com.lorralin.android.funpaint.drawings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that drawing rests on: cursor hits, pull-backs and flips, strokes, timers. */
@RunWith(RobolectricTestRunner.class)
public class DrawingRulesTest {
	/** A 320x370 surface: the pen at (50, 170) 100 px square, the hand at (150, 170) 72 px. */
	static PenCursor cursor() {
		Bitmap pen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		PenCursor c = new PenCursor(pen, Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888), pen, 100, 100);
		c.setSize(320, 370);
		return c;
	}

	static void drag(PenCursor c, int x0, int y0, int x1, int y1) {
		c.touchBegan(x0, y0);
		c.touchMove(x1, y1);
		c.touchEnd(x1, y1);
	}

	@Test
	public void penHitsStartStrokesAtTheTipWhileTheHandOnlyMoves() {
		PenCursor c = cursor();
		// Misses both pen and hand, so no stroke starts.
		assertFalse(c.touchBegan(10, 10));
		c.touchMove(60, 60);
		// A hit on the hand returns false: it moves the cursor but never starts a stroke.
		assertFalse(c.touchBegan(160, 180));    // the hand
		c.touchMove(170, 190);
		// The hand drag moved the cursor by (10,10), so a touch at (65,185) lands on the pen, and
		// the tip is reported at (60,180).
		assertTrue(c.touchBegan(65, 185));
		assertEquals(60, c.getX());
		assertEquals(180, c.getY());
	}

	@Test
	public void dragEndsPastTheEdgesArePulledBack() {
		PenCursor c = cursor();
		drag(c, 60, 180, 0, 180);    // the tip at x -10
		assertEquals(0, c.getX());
		drag(c, 20, 180, 20, 300);   // the tip at y 290, past height - 90
		assertEquals(100, c.getY());
	}

	@Test
	public void tipFlipsSidesPastTheBoundsWithA20pxGap() {
		PenCursor c = cursor();
		drag(c, 60, 180, 160, 180);    // the tip at 150 > 138: facing right, the tip on the right
		assertTrue(c.touchBegan(200, 200));
		assertEquals(250, c.getX());
		c.touchMove(80, 200);
		c.touchEnd(80, 200);           // 130, between 118 and 138: still right
		assertTrue(c.touchBegan(70, 200));
		assertEquals(130, c.getX());
		c.touchMove(50, 200);
		c.touchEnd(50, 200);           // 110 < 118: facing left
		assertTrue(c.touchBegan(50, 200));
		assertEquals(10, c.getX());
		c.touchEnd(50, 200);

		drag(c, 50, 200, 50, 250);     // the tip at 220 > 210: facing down, the tip at the bottom
		assertTrue(c.touchBegan(50, 260));
		assertEquals(320, c.getY());
	}

	static DrawingPath stroke(Paint paint) {
		DrawingPath p = new DrawingPath();
		p.path = new Path();
		p.paint = paint;
		return p;
	}

	@Test
	public void strokesDrawInOrderUnderObjectsAndEraserStrokesTakeTheBackgroundPaint() {
		final List<Object> drawn = new ArrayList<Object>();
		Canvas canvas = new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				drawn.add(paint);
			}
		};
		Paint red = new Paint(), erase = new Paint();
		CommandManager m = new CommandManager();
		DrawingPath eraser = stroke(null);
		m.addObjCommand(new DrawingObject() {
			@Override
			public void draw(Canvas canvas) {
				drawn.add(this);
			}
		});
		m.addCommand(stroke(red));
		m.addCommand(eraser);
		// The order recorded is the red stroke, then the eraser with the background paint, then
		// the object last, on top.
		m.executeAll(canvas, erase);
		assertEquals(3, drawn.size());
		assertSame(red, drawn.get(0));
		assertSame(erase, drawn.get(1));
		// The substitution stays in the stroke's own paint field after drawing.
		assertSame(erase, eraser.paint);

		// Removes the eraser stroke; the next draw shows the red stroke and the object.
		m.undo();
		drawn.clear();
		m.executeAll(canvas, erase);
		assertSame(red, drawn.get(0));
		assertEquals(2, drawn.size());
		m.undo();
		m.undo();
		// Only one stroke remained, so the third undo ran on an empty list without failing, and
		// nothing is left to undo.
		assertFalse(m.hasMoreUndo());
	}

	static class Counter implements IAnimatedObject {
		int steps;

		public int getAnimationInterval() {
			return 100;
		}

		public void animationStep() {
			steps++;
		}
	}

	@Test
	public void deletedAnimationStopsAfterThePostedStepAndOthersRunOn() {
		AnimationManager m = new AnimationManager();
		Counter a = new Counter(), b = new Counter();
		m.addAnimation(a);
		m.addAnimation(b);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// At 100 ms each, 250 ms gives two steps.
		assertEquals(2, a.steps);
		m.delAnimation(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3, a.steps);
		// a gets one more step, the one already posted. b runs five more steps in 500 ms, giving
		// 7.
		assertEquals(7, b.steps);
	}

	@Test
	public void brushSizeGrowsBy4AndWrapsFrom40To4() {
		DrawingObjectBrushSize w = new DrawingObjectBrushSize();
		w.setCurSize(12);
		for (int i = 0; i < 7; i++) {
			w.animationStep();
		}
		assertEquals(40, w.getCurSize());
		w.animationStep();
		// 12 plus seven steps of 4 gives 40; the next step wraps to 4.
		assertEquals(4, w.getCurSize());
	}
}
