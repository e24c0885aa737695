/*
 * Brings the launcher activity up in Robolectric and prints its title, the number of grid cells
 * and the draw button's label, as a quick view of the first screen.
 */
package com.dorrevan.android.prettybutterfly;

import android.widget.Button;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, Robolectric: the launcher activity through its lifecycle to visible,
 * then prints what the screen shows. Not part of the test run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		// setup() runs the activity through create, start and resume, so the layout is inflated
		// and the views below exist.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.mainGridView);
		Button draw = main.findViewById(R.id.drawBtn);
		// Values come from the inflated layout and adapter, so a change to either shows in this
		// line.
		System.out.println(main.getTitle() + ": a grid of " + grid.getAdapter().getCount()
				+ " pictures and the button \"" + draw.getText() + "\"");
	}
}
