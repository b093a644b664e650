/*
 * Mediator for the interstitial screen: after the base handling of a loaded banner it hides the
 * activity's progress bar and sets RESULT_OK with the activity's own intent, so the caller gets
 * RESULT_OK once any banner has loaded.
 */
package com.renvezo.radiobox.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.onlineradiobox.app.R;

class InterstitialController extends BannerMediator {
	final InterstitialActivity activity;

	InterstitialController(final InterstitialActivity activity, Context context, String[] keys, ViewGroup container) {
		super(context, keys, container);

		this.activity = activity;
	}

	@Override
	public void onBannerLoaded(final AdBanner banner) {
		super.onBannerLoaded(banner);
		ProgressBar progressBar = activity.findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		activity.setResult(Activity.RESULT_OK, activity.getIntent());
	}
}
