/*
 * Stand-in for the ad SDK's AdView, which no package registry serves; an ad service is not
 * rebuilt here. It is a plain empty view that the layout can inflate, and loadAd shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * loadAd here fetches and shows nothing, unlike the SDK's.
	 */
	public void loadAd(AdRequest request) {
		
	}
}
