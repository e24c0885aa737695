/*
 * Holds a stroke's path and paint in public fields that callers must fill before draw; draw paints
 * the whole path at once with that paint.
 */
package com.lorralin.android.funpaint.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One user stroke: a path drawn with its own paint. A null paint marks an eraser stroke until
 * CommandManager substitutes the background paint.
 */
public class DrawingPath implements ICanvasCommand {
	public Path path;
	public Paint paint;
	
	public void draw(Canvas canvas) {
		// Draws with whatever paint is set at call time.
		canvas.drawPath(path, paint);
	}
	
	/**
	 * Nothing to revert here: CommandManager undoes a stroke by removing it from its list.
	 */
	public void undo() {
		
	}
}
