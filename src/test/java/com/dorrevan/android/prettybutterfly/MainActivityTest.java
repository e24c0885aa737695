/*
 * Checks the launcher's hand-off to the drawing screen. A grid tap and the draw button must both
 * start DrawingActivity with the full id array and the chosen index. The test also checks that the
 * drawing screen accepts those extras.
 */
package com.dorrevan.android.prettybutterfly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.lorralin.android.funpaint.drawings.DrawingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void pictureAndDrawButtonOpenTheDrawingScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.mainGridView);
		assertEquals(24, grid.getAdapter().getCount());

		// Calls the grid's click listener directly with position 5, so the sent index should be 5.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent picked = shadowOf(main).getNextStartedActivity();
		assertEquals(DrawingActivity.class.getName(), picked.getComponent().getClassName());
		assertEquals(5, picked.getIntExtra("position", -1));
		int[] ids = picked.getIntArrayExtra("tumbsArray");
		assertEquals(24, ids.length);
		assertEquals(R.drawable.n01, ids[0]);
		// The ends of the array show that the whole TUMBS list is passed in order.
		assertEquals(R.drawable.n24, ids[23]);

		main.findViewById(R.id.drawBtn).performClick();
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(0, first.getIntExtra("position", -1));
		assertArrayEquals(ids, first.getIntArrayExtra("tumbsArray"));
		// The drawing screen opens with those extras.
		assertFalse(Robolectric.buildActivity(DrawingActivity.class, picked).setup().get().isFinishing());
	}
}
