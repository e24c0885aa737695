/*
 * Base for overlay objects: each one starts with its own anti-aliased outline Paint, which
 * subclasses adjust and use in draw.
 */
package com.lorralin.android.funpaint.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Overlay object that CommandManager draws above the strokes.
 */
public abstract class DrawingObject {
	protected Paint paint;
	
	public DrawingObject() {
		super();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public abstract void draw(Canvas canvas);
}
