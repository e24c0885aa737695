/*
 * Shows the 24 pictures as a grid of thumbnails and opens the drawing screen on one of them. The
 * adapter and both click handlers read the same static TUMBS array. Grid cell i therefore shows
 * TUMBS[i], and the index sent as "position" picks that same picture out of the array sent with
 * it. Tapping a cell sends its position; the draw button always sends 0.
 */
package com.dorrevan.android.prettybutterfly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorralin.android.funpaint.drawings.DrawingActivity;

/**
 * Launcher screen: a grid of the pictures. Picking one opens it in DrawingActivity; the draw
 * button opens the first one.
 */
public class MainActivity extends Activity {
	/**
	 * The order here is the order of the grid and of the array handed to the drawing screen, so
	 * moving an entry changes which picture an index opens.
	 */
	private static final int[] TUMBS = {
		R.drawable.n01, R.drawable.n02, R.drawable.n03, R.drawable.n04, R.drawable.n05, R.drawable.n06,
		R.drawable.n07, R.drawable.n08, R.drawable.n09, R.drawable.n10, R.drawable.n11, R.drawable.n12,
		R.drawable.n13, R.drawable.n14, R.drawable.n15, R.drawable.n16, R.drawable.n17, R.drawable.n18,
		R.drawable.n19, R.drawable.n20, R.drawable.n21, R.drawable.n22, R.drawable.n23, R.drawable.n24
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		GridView grid = findViewById(R.id.mainGridView);
		grid.setAdapter(new TumbsAdapter());
		grid.setOnItemClickListener(new OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the adapter position rather than the id, though getItemId returns the same
				// number.
				startDrawing(position);
			}
		});
		
		findViewById(R.id.drawBtn).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Index 0 opens the first picture, n01.
				startDrawing(0);
			}
		});
	}
	
	/** DrawingActivity reads the picture ids from "tumbsArray" and the picked index from "position". */
	private void startDrawing(int position) {
		Intent intent = new Intent(this, DrawingActivity.class);
		intent.putExtra("tumbsArray", TUMBS);
		intent.putExtra("position", position);
		startActivity(intent);
	}
	
	private class TumbsAdapter extends BaseAdapter {
		public int getCount() {
			return TUMBS.length;
		}
		
		public Object getItem(int position) {
			return TUMBS[position];
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView can be cast here because getView only ever creates ImageViews
			// for this grid.
			ImageView view = (ImageView)convertView;
			if (view == null) {
				view = new ImageView(MainActivity.this);
				// Cell size is a fixed 72 by 90 pixels, set only when a view is first made;
				// recycled views keep it.
				view.setLayoutParams(new GridView.LayoutParams(72, 90));
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			// Set on every call, new or recycled, so a reused cell never keeps the picture of its
			// previous position.
			view.setImageResource(TUMBS[position]);
			return view;
		}
	}
}
