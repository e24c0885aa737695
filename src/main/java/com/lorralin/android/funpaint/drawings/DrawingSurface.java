/*
 * A SurfaceView that redraws all the time on its own thread. Each frame fills the view with the
 * background image through a shader, then draws the CommandManager's strokes and objects and the
 * pen cursor. resume starts the thread once the view has a size; stopDrawingThread ends it, both
 * from the surface callbacks and when the activity switches images. Saving runs on an AsyncTask:
 * it renders a frame into a bitmap or loads a resource image, writes a JPEG to external storage,
 * registers it with MediaStore, and then shows a toast, shares or sends it.
 */
package com.lorralin.android.funpaint.drawings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dorrevan.android.prettybutterfly.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DrawingSurface extends SurfaceView implements  SurfaceHolder.Callback {
	
	protected DrawThread thread;
	private Paint paint;
	private PenCursor penCursor = null;
	private CommandManager commandManager;
	private int w, h;
	private int imgHdl;
	private ContentResolver cnRslvr;
	private Context ctx;
	/**
	 * Read by the draw thread on every loop and written from the UI thread; volatile makes a stop
	 * request visible to the loop.
	 */
	private volatile Boolean _run;
	
	class DrawThread extends Thread{
        private SurfaceHolder mSurfaceHolder;

        public DrawThread(SurfaceHolder surfaceHolder){
            mSurfaceHolder = surfaceHolder;
        }
        
        public void setRunning(boolean run) {
        	_run = run;
        }

        public void runDraw(Canvas canvas) {
        	// runDraw is called both by the draw thread and by the save task; locking the shared
        	// paint keeps their style changes from interleaving.
        	synchronized (paint) {
        	
                paint.setStyle(Paint.Style.FILL);
    	    	// The shader paint covers the whole view with the image, which wipes the previous
    	    	// frame.
    	    	canvas.drawRect(0, 0, w, h, paint);
    	    	
    	    	paint.setStyle(Paint.Style.STROKE);
    	    	paint.setStrokeJoin(Paint.Join.ROUND);
    			paint.setStrokeCap(Paint.Cap.ROUND);
    		    paint.setAntiAlias(true);
    		    
                // Left in stroke mode at width 45 because executeAll hands this paint to eraser
                // strokes, which then repaint the background along their path.
                paint.setStrokeWidth(45f);
                commandManager.executeAll(canvas, paint);
                penCursor.draw(canvas);
            }
        }

        @Override
        public void run(){
            Canvas canvas = null;            
            
            while (_run){
                try {
                    // lockCanvas returns null while the surface is not valid; that frame is
                    // skipped and the loop tries again.
                    canvas = mSurfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        runDraw(canvas);
                    }
                } finally {
                    if (canvas != null) {
                        // Posting in finally hands the canvas back even if drawing throws.
                        mSurfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
   }
	
	class SaveImgInBackground extends AsyncTask<ContentResolver, Integer, String> {
		private int imgRsrcId = -1;
		private int imgAction = 0;
		
		public SaveImgInBackground(int imgId, int imgAct) {
			imgRsrcId = imgId;
			imgAction = imgAct;
		}
		
	     protected String doInBackground(ContentResolver... c) {
	    	 Bitmap img; 
	    	 String res = null;
	    	 
	    	 try {
		    	 // -1 means render the current drawing; the cursor is hidden for that render so it
		    	 // is left out of the image.
		    	 if (imgRsrcId == -1) {	    	 
			    	 img = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			    	 penCursor.setVisible(false);
			    	 thread.runDraw(new Canvas(img));
			    	 penCursor.setVisible(true);
		    	 } else {
		    		 img = ((BitmapDrawable)getResources().getDrawable(imgRsrcId)).getBitmap();
		    	 }
	    		 
		    	 Date date = new Date();
			     SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			     // The yyyyMMddHHmmss pattern gives a 14-digit name, so two saves within the same
			     // second use the same file name.
			     String filename = sdf.format(date);
			     
			     String path = Environment.getExternalStorageDirectory().toString();
			     path += "/FunnyDotsPics/";
				 
			     File file = new File(path);
			     // mkdir creates only the last folder level; if it fails, nothing is written and
			     // the result stays null.
			     if (file.exists() || file.mkdir()) {
			    	 file = new File(path, filename + ".jpeg");
					 FileOutputStream fOut = new FileOutputStream(file);
					 
					 try {
						 img.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
						 fOut.flush();
					 } finally {
						 fOut.close();
					 }
					 
					 // insertImage returns the content URI string of the new MediaStore entry, or
					 // null; onPostExecute acts on that value.
					 res = MediaStore.Images.Media.insertImage(c[0], file.getAbsolutePath(), file.getName(), file.getName());
			     }
    	    } catch (Exception e) {
    	    	// Any failure sets the result to null, which onPostExecute reports as a save
    	    	// error.
    	    	e.printStackTrace();
    	    	res = null;
    	    }
	    	
	    	return res;
	     }

	     protected void onPostExecute(String result) {
	    	// Runs on the UI thread. Action 0 shows a toast, 1 opens a share chooser and 2 sends
	    	// to the messaging app; for 1 and 2 a null result shows the error toast, and any other
	    	// action does nothing.
	    	if (imgAction == 0) {
	    		Toast t;
		    	if (result != null) {
		    		t = Toast.makeText(ctx, R.string.draw_surf_save_ok, Toast.LENGTH_SHORT);
		    	} else {
		    		t = Toast.makeText(ctx, R.string.draw_surf_err_save, Toast.LENGTH_SHORT);
		    	}
		    	t.show();
	    	} else if (imgAction == 1) {
	    		if (result != null) {
	    			Uri imgPath = Uri.parse(result);
	    			shareImg(imgPath);
	    		} else {
	    			Toast t = Toast.makeText(ctx, R.string.draw_surf_err_save, Toast.LENGTH_SHORT);
	    			t.show();
	    		}
	    	} else if (imgAction == 2) {
	    		if (result != null) {
	    			Uri imgPath = Uri.parse(result);
	    			sendImg(imgPath);
	    		} else {
	    			Toast t = Toast.makeText(ctx, R.string.draw_surf_err_save, Toast.LENGTH_SHORT);
	    			t.show();
	    		}
	    	}
	     }
	 }

	public DrawingSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        
		commandManager = new CommandManager();	
		cnRslvr = context.getContentResolver();
		ctx = context;
    }
	
	public void setImgHdl(int i) {
		imgHdl = i;
	}
	
	public void setPenCursor(PenCursor pc) {
		penCursor = pc;
	}
	
	public void resume() {
		// Before layout the width is 0, and then nothing starts; surfaceCreated calls this again
		// later.
		w = getWidth();
		if (w > 0) {
			h = getHeight();
			
	    	penCursor.setSize(w, h);
	    	
		    // The image is scaled to exactly the view's size, so the repeating shader shows one
		    // copy of it.
		    Bitmap img = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), imgHdl), w, h, true);
		    Shader bg = new BitmapShader(img, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		
		    paint = new Paint();		    
		    paint.setDither(true);
		    paint.setShader(bg);
		    
		    // A new thread each time, because a Java Thread can be started only once.
		    thread = new DrawThread(getHolder());
		    
		    thread.setRunning(true);
		    thread.start();
		}
	}
	
	public void addDrawingPath(DrawingPath drawingPath) {
		commandManager.addCommand(drawingPath);
	}
	
	public void addDrawingObj(DrawingObject drawingObj) {
		commandManager.addObjCommand(drawingObj);
	}
	
	public void clearDrawingPath() {
		commandManager.clearAllCommands();
	}
	
	public void clearDrawingObj() {
		commandManager.clearAllObjCommands();
	}
	
	public boolean hasMoreRedo() {
		return commandManager.hasMoreRedo();
	}
	
	public void redo() {
		commandManager.redo();
	}
	
	public void undo() {
		commandManager.undo();
	}
	
	public boolean hasMoreUndo() {
		return commandManager.hasMoreUndo();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {     
    	resume();
    }

    public void stopDrawingThread() {
    	boolean retry = true;
    	
    	if (thread != null) {
    		thread.setRunning(false);
    		
    		// Repeats the join after an interrupt, so this returns only once the old thread has
    		// ended.
    		while (retry) {
    			try {
    				thread.join();
    				retry = false;
    			} catch (InterruptedException e) {
    				
    			}
    		}
    	}
    }
    
    public void surfaceDestroyed(SurfaceHolder holder) {
    	stopDrawingThread();
    }
    
    public void saveImg(int picAction, int extImgId) {
    	SaveImgInBackground svImg = new SaveImgInBackground(extImgId, picAction);
    	
    	// The content resolver becomes c[0] in doInBackground.
    	svImg.execute(cnRslvr);
    }
    
    public void shareImg(Uri imgUri) {
    	Intent picMsgIntent = new Intent(Intent.ACTION_SEND);
		picMsgIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
		picMsgIntent.setType("image/jpeg");
		ctx.startActivity(Intent.createChooser(picMsgIntent, ctx.getString(R.string.draw_surf_share_title)));
    }
    
    public void sendImg(Uri imgUri) {
    	Intent picMsgIntent = new Intent(Intent.ACTION_SEND);
    	
    	try {
            picMsgIntent.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
            picMsgIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            picMsgIntent.setType("image/jpeg");
            ctx.startActivity(picMsgIntent);
        } catch (Exception e) {
            // Without that messaging app, fall back to a plain send intent with the same image.
        	picMsgIntent.setComponent(null);
        	ctx.startActivity(picMsgIntent);
        }
    }
}
