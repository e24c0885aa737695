/*
 * A full-screen portrait screen for painting over one of several images whose resource ids arrive
 * in the intent extras. Touches on the DrawingSurface go through PenCursor, which decides whether
 * a stroke starts. Each stroke becomes a DrawingPath that holds the current paint, or null in
 * eraser mode. The previous and next buttons stop the draw thread, switch the image, clear the
 * strokes and restart the thread. A long press on the colour button shows an animated brush-size
 * widget whose size at release becomes the stroke width. The menu's save and share items hand off
 * to the surface's background save.
 */
package com.lorralin.android.funpaint.drawings;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrevan.android.prettybutterfly.R;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class DrawingActivity extends Activity implements OnTouchListener {
	static final int DIALOG_COLORPICK_ID = 0;
	
	private DrawingSurface drawingSurface;
	/**
	 * Image resource ids to cycle through; tumbPos indexes this array and wraps at both ends.
	 */
	private int[] tumbIdsArray;
	private int currentColor;
	private Paint currentPaint;
	/**
	 * Stroke width in pixels used by setCurrentPaint; it is replaced by the widget's size when a
	 * long press ends.
	 */
	private int curBrushSize = 12;
	private int tumbPos;
	/**
	 * Set on ACTION_DOWN from penCursor.touchBegan; later MOVE and UP events extend the path only
	 * while it is true.
	 */
	private boolean cursorTouch = false;
	/**
	 * True from the colour button's long press until the touch that follows is released.
	 */
	private boolean longClick = false;
	private DrawingPath currentDrawingPath;
	private PenCursor penCursor;
	private Button colorButton, eraserButton;
	private LinearLayout menuBar;
	private ColorPicker colorPicker;
	private AdView adView;
	private DrawingObjectBrushSize brushWidget;
	private AnimationManager animMngr;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);      
        
        setContentView(R.layout.drawing_activity);        
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        currentColor = Color.rgb(0x5E, 0x4D, 0x9A);
        
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry both extras, and position must be a valid index into
        // tumbsArray.
        tumbIdsArray = bundle.getIntArray("tumbsArray");
        tumbPos = bundle.getInt("position");
        
        // Needs currentColor, which is set above, and uses the default brush size of 12.
        setCurrentPaint();
        
        drawingSurface = findViewById(R.id.drawingSurface);
        drawingSurface.setOnTouchListener(this);
        // Only stores the id; the surface decodes the image when resume starts its drawing thread.
        drawingSurface.setImgHdl(tumbIdsArray[tumbPos]);
        
        Resources res = getResources();
        Bitmap penBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.pen), 100, 100, false);
        Bitmap handBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.hand), 72, 72, false);
        Bitmap eraserBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(res, R.drawable.eras), 100, 100, false);
                
        penCursor = new PenCursor(penBitmap, handBitmap, eraserBitmap, 100, 100);
        
        drawingSurface.setPenCursor(penCursor);
        menuBar = findViewById(R.id.drawmenu);
        menuBar.setBackgroundColor(currentColor);
        colorButton = findViewById(R.id.pickColorBtn);
        eraserButton = findViewById(R.id.eraserBtn);
        
        eraserButton.setBackgroundResource(R.drawable.eraser_nonfocus_button);
        
        // A long press on the colour button shows the animated brush-size widget. It only fires
        // after onCreate returns, so brushWidget and animMngr, created below, are set by then.
        OnLongClickListener l = new OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				longClick = true;
				
				brushWidget.setColor(currentColor);
				// The frame ends 10 pixels from the right edge. With the widget's x at 10 and a
				// 480-pixel surface, the length is 470, the width 460 and the right edge 470.
				brushWidget.setFrameLen(drawingSurface.getWidth() - 10);
				// Once in the surface's object list, the widget is drawn every frame, and
				// addAnimation makes its size cycle once per second.
				drawingSurface.addDrawingObj(brushWidget);
				
				animMngr.addAnimation(brushWidget);
								
				return true;
			}
		};
		
		colorButton.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				
				// While not in long-press mode every event returns false and the button handles it
				// as usual; after a long press, all non-DOWN events are consumed here.
				if (longClick) {
					if (event.getAction() != MotionEvent.ACTION_DOWN) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							longClick = false;
				
							// Clears every overlay object, not only the widget, then stops the
							// widget's timer.
							drawingSurface.clearDrawingObj();
							animMngr.delAnimation(brushWidget);
							curBrushSize = brushWidget.getCurSize();
							
							// In eraser mode the paint stays null; the pen takes the new size when
							// the colour button brings it back.
							if (currentPaint != null) {
								setCurrentPaint();
							}
						}
						ret = true;
					}
				}
				return ret;
			}
		});
        
		colorButton.setOnLongClickListener(l);
		
        // A picked colour rebuilds the pen paint and tints the menu bar to match.
        colorPicker = new ColorPicker(this, new ColorPicker.OnColorChangedListener() {
			
			@Override
			public void colorChanged(int color) {
				currentColor = color;
				setCurrentPaint();
				menuBar.setBackgroundColor(currentColor);
			}
		}, currentColor);
        
        // Create the ad.
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
        
        brushWidget = new DrawingObjectBrushSize();
        // Starts the cycle at the current width of 12: steps of 4 give 16, 20 and so on to 40,
        // then 44 wraps to 4.
        brushWidget.setCurSize(curBrushSize);
        
        animMngr = new AnimationManager();
        // The pen cursor steps at its own interval for as long as the activity lives.
        animMngr.addAnimation(penCursor);
    }
    
    /**
     * Builds a new Paint each time, so strokes that already hold the old paint keep their colour
     * and width. The alpha of 0xC0 (192 of 255) makes strokes partly see-through.
     */
    private void setCurrentPaint() {
    	CornerPathEffect pathEffect = new CornerPathEffect(10);
    	currentPaint = new Paint();
        currentPaint.setDither(true);
        currentPaint.setColor(currentColor);
        currentPaint.setStyle(Paint.Style.STROKE);
        currentPaint.setStrokeJoin(Paint.Join.ROUND);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStrokeWidth(curBrushSize);
        currentPaint.setAntiAlias(true);
        currentPaint.setPathEffect(pathEffect);
        currentPaint.setAlpha(0xC0);
    }
    
    public boolean onTouch(View view, MotionEvent motionEvent) {        
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {            
            // The path uses the cursor's coordinates rather than the raw event coordinates.
            cursorTouch = penCursor.touchBegan((int)motionEvent.getX(), (int)motionEvent.getY());
            if (cursorTouch) {	            	
	        	currentDrawingPath = new DrawingPath();
	        	currentDrawingPath.paint = currentPaint;
	        	currentDrawingPath.path = new Path();    
	        	currentDrawingPath.path.moveTo(penCursor.getX(), penCursor.getY());
	        	// A line to the same point gives a tap a zero-length segment, which the round cap
	        	// draws as a dot.
	        	currentDrawingPath.path.lineTo(penCursor.getX(), penCursor.getY());
	        	
	        	// The path is added right away, so the draw thread shows the stroke while it
	        	// grows.
	        	drawingSurface.addDrawingPath(currentDrawingPath);
            }
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
        	penCursor.touchMove((int)motionEvent.getX(), (int)motionEvent.getY());
        	if (cursorTouch) {
        		currentDrawingPath.path.lineTo(penCursor.getX(), penCursor.getY());
        	}
        }
        else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
        	penCursor.touchEnd((int)motionEvent.getX(), (int)motionEvent.getY());
        	
        	if (cursorTouch) {
        		currentDrawingPath.path.lineTo(penCursor.getX(), penCursor.getY());
        	}
        }
	    return true;
	}
    
    /**
     * Handles the menu bar buttons by view id.
     */
    public void onClick(View view) {
    	switch (view.getId()) {
    		case R.id.prevBtn:    				
    			// The draw thread is stopped and joined before the image and strokes change, then
    			// resume starts a new one with the new background.
    			drawingSurface.stopDrawingThread();
    			
    			tumbPos--;
    			// Wraps backwards, so with 5 images position 0 becomes 4.
    			if (tumbPos < 0) {
    				tumbPos = (tumbIdsArray.length - 1);
    			}
    			drawingSurface.setImgHdl(tumbIdsArray[tumbPos]);
    			drawingSurface.clearDrawingPath();
    			
    			drawingSurface.resume();
    			adView.loadAd(new AdRequest());
    			break;
    		case R.id.nextBtn:
    			drawingSurface.stopDrawingThread();
    			
    			tumbPos++;
    			// Wraps forwards, so with 5 images position 4 becomes 0.
    			if (tumbPos == tumbIdsArray.length) {
    				tumbPos = 0;
    			}
    			drawingSurface.setImgHdl(tumbIdsArray[tumbPos]);
    			drawingSurface.clearDrawingPath();
    			
    			drawingSurface.resume();
    			adView.loadAd(new AdRequest());
    			break;
    		case R.id.pickColorBtn:
    			// Coming back from eraser mode only restores a pen paint in the current colour;
    			// the picker opens only when the pen is already active.
    			if (currentPaint == null) {
    				setCurrentPaint();
    			} else {
    				colorPicker.show();
    			}
    			
    			penCursor.showPen();
    			eraserButton.setBackgroundResource(R.drawable.eraser_nonfocus_button);
    			colorButton.setBackgroundResource(R.drawable.color_active_button);
    			break;
    		case R.id.eraserBtn:
    			// A null paint makes the following strokes eraser strokes, which the surface fills
    			// with its background paint.
    			currentPaint = null;
    			
    			penCursor.showEraser();
    			colorButton.setBackgroundResource(R.drawable.color_nonfocus_button);
    			eraserButton.setBackgroundResource(R.drawable.eraser_active_button);
    			break;
    	}
    }
    
    protected void onPause() {    
        super.onPause();    
    } 

    protected void onResume() {    
        super.onResume();   
    }  
    
    protected void onDestroy() {
        // Ends the cursor's and the brush-size widget's repeating timers with the screen.
        animMngr.delAnimation(penCursor);
        animMngr.delAnimation(brushWidget);
        super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.drawing_menu, menu);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// picActionId stays -1, which makes the surface render the current drawing rather than
    	// load an image resource; codes 0 and 1 select save and share.
    	int picActionId = -1;
    	int picActionCode = -1;
        switch (item.getItemId()) {
            case R.id.draw_save:
            	picActionCode = 0;
                break;
            case R.id.draw_share:
            	picActionCode = 1;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        drawingSurface.saveImg(picActionCode, picActionId);
        return true;
    }
}
