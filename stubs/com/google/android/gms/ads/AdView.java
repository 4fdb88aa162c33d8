// Stand-in for the ads SDK's banner view: an ad service is not rebuilt here. It is a plain View
// that the layout inflates; once asked for an ad, it shows a grey band where the banner goes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The request is ignored and nothing is fetched, whereas the SDK's loadAd fetches a banner
	 * asynchronously.
	 */
	public void loadAd(final AdRequest request) {
		setBackgroundColor(Color.GRAY);
	}
}
