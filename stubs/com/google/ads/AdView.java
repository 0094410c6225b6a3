// Stand-in for the ad service's banner view: a plain empty View, it shows no ads and fetches nothing.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity a, AdSize size, String unitId) {
		super(a);
	}

	public void loadAd(AdRequest r) {}

	public void destroy() {}
}
