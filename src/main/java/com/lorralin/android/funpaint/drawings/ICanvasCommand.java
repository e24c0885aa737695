/*
 * A command that can draw itself on a canvas and undo itself.
 */
package com.lorralin.android.funpaint.drawings;

import android.graphics.Canvas;

public interface ICanvasCommand {
	public void undo();
	public void draw(Canvas canvas);
}
