/*
 * Keeps two synchronized lists that the drawing thread paints every frame: DrawingPath strokes,
 * which can be undone from the end, and DrawingObject overlays, which can only be added or
 * cleared. executeAll paints strokes first and objects second, so overlays land on top. It holds
 * each list's lock while iterating, so adds and clears from the UI thread wait until the iteration
 * ends.
 */
package com.lorralin.android.funpaint.drawings;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CommandManager {
	private List<DrawingPath> currentStack;
	private List<DrawingObject> objsStack;
	
	public CommandManager() {
		super();
		currentStack = Collections.synchronizedList(new ArrayList<DrawingPath>());
		objsStack = Collections.synchronizedList(new ArrayList<DrawingObject>());
	}

	public void addCommand(DrawingPath command) {
		currentStack.add(command);
	}
	
	public void addObjCommand(DrawingObject command) {
		objsStack.add(command);
	}
	
	public void clearAllCommands() {
		currentStack.clear();
	}

	public void clearAllObjCommands() {
		objsStack.clear();
	}
	
	public void undo() {
		int length = currentStackLength();
		if (length > 0) {
			// Takes the most recently added stroke, removes it from the list and then calls its
			// undo; on an empty list nothing happens.
			DrawingPath undoCommand = currentStack.get(length - 1);
			currentStack.remove(length - 1);
			
			undoCommand.undo();
		}
	}
	
	public int currentStackLength() {
		return currentStack.size();
	}
	
	public boolean hasMoreUndo() {
		return currentStack.size() > 0;
	}
	
	public boolean hasMoreRedo() {
		return false;
	}
	
	public void executeAll(Canvas canvas, Paint erasePaint) {
		if (currentStack != null) {
			synchronized (currentStack) {
				Iterator<DrawingPath> i = currentStack.iterator();
				while (i.hasNext()) {
					DrawingPath drawingPath = i.next();
					
					// A null paint marks an eraser stroke. The stroke is given the passed paint
					// and keeps it, because the field is overwritten rather than used only for
					// this draw.
					if (drawingPath.paint == null) {
						drawingPath.paint = erasePaint;
					}
					drawingPath.draw(canvas);
				}
			}
		}
		
		if (objsStack != null) {
			synchronized (objsStack) {
				Iterator<DrawingObject> i = objsStack.iterator();
				while (i.hasNext()) {
					DrawingObject drawingObj = i.next();
					
					drawingObj.draw(canvas);
				}
			}
		}

	}

	public void redo() {
		
	}

}
