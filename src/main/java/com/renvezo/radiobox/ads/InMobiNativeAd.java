/*
 * Shows an InMobi native ad inside a layout of its own. attach() only keeps the container; when
 * the SDK reports a loaded ad, the callback inflates the layout, fills title, description,
 * call-to-action, icon and rating, adds the SDK's primary view sized to the available width, and
 * appends the result to the container before notifying the mediator. Lifecycle calls go straight
 * to the InMobiNative object, and failures are forwarded with code -1.
 */
package com.renvezo.radiobox.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.onlineradiobox.app.R;
import com.squareup.picasso.Picasso;

public class InMobiNativeAd extends NativeAdEventListener implements AdBanner {
	private final InMobiNative nativeAd;
	private final String key;
	private final Context context;
	/**
	 * Set by attach(); a loaded ad with no container is reported as failed with code -1.
	 */
	private ViewGroup container;
	private BannerMediator listener;
	private View adView;

	// initialize
	public InMobiNativeAd(Context context, String key, long placementId) {
		this.context = context;
		this.key = key;
		nativeAd = new InMobiNative(context, placementId, this);
	}

	// implementation
	@Override
	public void attach(ViewGroup container) {
		this.container = container;
	}

	@Override
	public void setListener(BannerMediator listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		if (adView != null) {
			final ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
		}
		nativeAd.destroy();
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void resume() {
		nativeAd.resume();
	}

	@Override
	public void load() {
		nativeAd.load();
	}

	@Override
	public void pause() {
		nativeAd.pause();
	}

	// events
	@Override
	public void onAdLoadSucceeded(final InMobiNative inMobiNative, AdMetaInfo adMetaInfo) {
		super.onAdLoadSucceeded(inMobiNative, adMetaInfo);

		if (container == null) {
			if (listener != null) {
				listener.onAdFailed(this, -1, "container not set");
			}
			return;
		}

		// The previous ad view is taken out of its parent first, so repeated loads replace the
		// shown ad instead of stacking views; adView keeps the old view until it is reassigned
		// below.
		removeAdView();
		@SuppressWarnings("ConstantConditions")
		View view = LayoutInflater.from(context).inflate(R.layout.ad_inmobi2, container, false);
		TextView headline = view.findViewById(R.id.headline);
		headline.setText(inMobiNative.getAdTitle());
		TextView body = view.findViewById(R.id.body);
		body.setText(inMobiNative.getAdDescription());
		TextView action = view.findViewById(R.id.call_to_action);
		action.setText(inMobiNative.getAdCtaText());
		// Only the call-to-action view forwards clicks to the ad.
		action.setOnClickListener(new NativeClickListener(inMobiNative));
		ImageView logo = view.findViewById(R.id.logo);
		// Picasso fetches the icon asynchronously, so the logo may fill in after the view is
		// added.
		Picasso.get().load(inMobiNative.getAdIconUrl()).into(logo);
		RatingBar ratingBar = view.findViewById(R.id.stars);
		float rating = inMobiNative.getAdRating();
		// Ratings of 3.5 or more are set on the bar and lower ones hide it; e.g. 4.0 shows four
		// stars, while 3.0 hides the bar.
		if (rating >= 3.5) {
			ratingBar.setRating(rating);
		} else {
			ratingBar.setVisibility(View.GONE);
		}

		// Width is 300dp when the container has no parent; otherwise it is the parent's measured
		// width minus the container's side margins, capped at 360dp. At density 2 a 600px parent
		// with 20px margins each side gives 560px, below the 720px cap. The container's params
		// must be FrameLayout.LayoutParams for the cast to succeed.
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, metrics);
		final ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			int availableWidth = parent.getMeasuredWidth();
			final FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
			if (containerParams != null) {
				availableWidth = availableWidth - (containerParams.leftMargin + containerParams.rightMargin);
			}
			int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360f, metrics);
			width = Math.min(availableWidth, maxWidth);
		}

		ViewGroup content = view.findViewById(R.id.adContent);
		// The root view's horizontal padding is subtracted so the primary view fits inside it;
		// 560px with 16px padding each side leaves 528px.
		int padding = view.getPaddingLeft() + view.getPaddingRight();
		width -= padding;
		content.addView(inMobiNative.getPrimaryViewOfWidth(context, content, container, width));

		adView = view;
		container.addView(adView);

		if (listener != null) {
			listener.onBannerLoaded(this);
		}
	}

	@Override
	public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
		super.onAdLoadFailed(inMobiNative, inMobiAdRequestStatus);

		if (listener != null) {
			listener.onAdFailed(this, -1, inMobiAdRequestStatus.getMessage());
		}
	}

	private void removeAdView() {
		if (adView != null) {
			final ViewGroup parent = (ViewGroup) adView.getParent();
			if (parent != null) {
				parent.removeView(adView);
			}
		}
	}

}
