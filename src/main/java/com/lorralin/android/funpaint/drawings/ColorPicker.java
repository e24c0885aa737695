/*
 * Shows a colour picture in a dialog whose background is the current colour. The first touch
 * release on the picture reads the pixel under the finger and passes it to the listener given to
 * the constructor. The dialog then closes. It sends nothing if closed another way.
 */
package com.lorralin.android.funpaint.drawings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.dorrevan.android.prettybutterfly.R;

/**
 * Dialog showing a colour picture. A touch on the picture takes the colour of the pixel under the
 * finger, hands it to the listener and closes the dialog.
 */
public class ColorPicker extends Dialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
	
	private OnColorChangedListener listener;
	private int initialColor;
	
	public ColorPicker(Context context, OnColorChangedListener l, int initColor) {
		super(context);
		listener = l;
		initialColor = initColor;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colorpick_dialog);
		// The dialog background shows the colour that was current when it opened.
		findViewById(R.id.colorpick_root).setBackgroundColor(initialColor);
		
		final ImageView image = findViewById(R.id.colorPickImage);
		image.setOnTouchListener(new OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for every action below keeps the touch stream coming to this
				// listener, so the UP that picks a colour still arrives after the DOWN.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The picture is stretched over the whole view (fitXY), so view coordinates
					// scale linearly to bitmap coordinates.
					Bitmap bm = ((BitmapDrawable)image.getDrawable()).getBitmap();
					// Example: a view 200 px wide over a bitmap 100 px wide maps a touch at x 150
					// to bitmap x 75.
					int x = (int)(event.getX() * bm.getWidth() / v.getWidth());
					int y = (int)(event.getY() * bm.getHeight() / v.getHeight());
					// A touch on the far edge maps to x equal to the bitmap width, one past the
					// last column, and getPixel rejects out-of-range coordinates; clamping keeps
					// both axes in range.
					x = Math.max(0, Math.min(x, bm.getWidth() - 1));
					y = Math.max(0, Math.min(y, bm.getHeight() - 1));
					
					// The colour passed on is the raw ARGB pixel, alpha included.
					listener.colorChanged(bm.getPixel(x, y));
					dismiss();
				}
				return true;
			}
		});
	}
}
