/*
 * Wraps AdMob's native ad loader as an AdBanner whose loaded ads and load failures both come back
 * to this object. attach() only stores the container, so it has to be called before a load
 * finishes. On success the callback inflates the ad layout, fills each asset view it finds, caps
 * the width and adds the view to the container before notifying the mediator; each failure path
 * calls onAdFailed instead. The current ad and view are kept in fields so clearAd() can release
 * them, while resume() and pause() do nothing.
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.onlineradiobox.app.R;

import java.util.List;

import util.UrlBuilder;

/**
 * The view is built only when an ad arrives in onUnifiedNativeAdLoaded; attach() just remembers the
 * container.
 */
public class AdMobNativeBanner extends AdListener implements AdBanner, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
	private final String key;
	private final Context context;
	private final AdLoader loader;
	/**
	 * Stored by attach(); while it is null a loaded ad is reported as failed with code -1 and is
	 * not shown.
	 */
	private ViewGroup container;
	private BannerMediator listener;
	private UnifiedNativeAdView nativeAdView;
	private UnifiedNativeAd nativeAd;

	// initialize
	public AdMobNativeBanner(Context context, String key, String unitId) {
		this.context = context;
		this.key = key;

		AdLoader.Builder builder = new AdLoader.Builder(context, unitId);

		builder.forUnifiedNativeAd(this);
		builder.withAdListener(this);

		builder.withNativeAdOptions(new NativeAdOptions.Builder().build());

		loader = builder.build();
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
		clearAd();
	}

	/**
	 * Every step checks for null, so calling it with nothing shown does nothing; it runs before
	 * each new ad as well as from destroy().
	 */
	private void clearAd() {
		// When the ad has video content, the media view is unbound and the ad rebound before destroy()
		// releases it.
		if (nativeAd != null && nativeAdView != null && nativeAd.getVideoController().hasVideoContent()) {
			nativeAdView.setMediaView(null);
			nativeAdView.setNativeAd(nativeAd);
		}
		if (nativeAd != null) {
			nativeAd.destroy();
			nativeAd = null;
		}
		if (nativeAdView != null) {
			final ViewGroup parent = (ViewGroup) nativeAdView.getParent();
			if (parent != null) {
				parent.removeView(nativeAdView);
			}
			nativeAdView = null;
		}
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void resume() {
	}

	@Override
	public void load() {
		// load() does nothing while loader.isLoading() returns true, so repeated calls don't queue extra
		// requests.
		if (!loader.isLoading()) {
			loader.loadAd(new AdRequest.Builder().build());
		}
	}

	@Override
	public void pause() {
	}

	// events
	// native ad loaded
	@Override
	public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
		// With no container there is nowhere to show the ad, so it is reported as failed with code
		// -1 and dropped without being stored.
		if (container == null) {
			if (listener != null) {
				listener.onAdFailed(this, -1, "container not set");
			}
			return;
		}

		RatingBar starRatingView;
		TextView headlineView;
		TextView bodyView;
		TextView callToActionView;
		TextView priceView;
		ImageView iconView;
		ImageView imageView;
		MediaView mediaView;

		// The previous ad is destroyed and its view removed first, so this banner keeps at most
		// one ad view in the container.
		clearAd();
		LayoutInflater inflater = LayoutInflater.from(context);
		if (inflater == null) {
			UrlBuilder.log("UnifiedNativeAdView: layoutInflater == null");
			nativeAdView = null;
		} else {
			// Inflated against the container only for layout params (attachToRoot false); it is
			// added after its width has been capped below.
			nativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unified, container, false);
			if (nativeAdView != null) {
				// Registering each asset view lets the SDK map views to assets; an id missing from
				// the layout yields null, which each block below logs and skips.
				nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.headline));
				nativeAdView.setBodyView(nativeAdView.findViewById(R.id.body));
				nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.call_to_action));
				nativeAdView.setIconView(nativeAdView.findViewById(R.id.logo));
				nativeAdView.setPriceView(nativeAdView.findViewById(R.id.price));
				nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.stars));
				nativeAdView.setImageView(nativeAdView.findViewById(R.id.image));

				// The media view is not registered yet; it is bound only when the ad has video
				// content.
				mediaView = nativeAdView.findViewById(R.id.media);

				headlineView = (TextView) nativeAdView.getHeadlineView();
				if (headlineView == null) {
					UrlBuilder.log("UnifiedNativeAdView: headlineView == null");
				} else {
					headlineView.setText(nativeAd.getHeadline());
				}
				bodyView = (TextView) nativeAdView.getBodyView();
				if (bodyView == null) {
					UrlBuilder.log("UnifiedNativeAdView: bodyView == null");
				} else {
					bodyView.setText(nativeAd.getBody());
				}
				callToActionView = (TextView) nativeAdView.getCallToActionView();
				if (callToActionView == null) {
					UrlBuilder.log("UnifiedNativeAdView: callToActionView == null");
				} else {
					callToActionView.setText(nativeAd.getCallToAction());
				}
				iconView = (ImageView) nativeAdView.getIconView();
				if (iconView == null) {
					UrlBuilder.log("UnifiedNativeAdView: iconView == null");
				} else {
					NativeAd.Image icon = nativeAd.getIcon();
					if (icon != null) {
						iconView.setImageDrawable(icon.getDrawable());
					} else {
						iconView.setImageDrawable(null);
					}
				}
				imageView = (ImageView) nativeAdView.getImageView();
				if (imageView == null) {
					UrlBuilder.log("UnifiedNativeAdView: imageView == null");
				} else {
					// With video the MediaView is bound and the static image hidden; otherwise the
					// MediaView is hidden and the first entry of getImages() is shown, or the
					// image view is hidden when the list is empty. A null controller or media view
					// leaves both views as inflated.
					VideoController vc = nativeAd.getVideoController();
					if (vc == null) {
						UrlBuilder.log("UnifiedNativeAdView: nativeAd.getVideoController() == null");
					} else if (mediaView == null) {
						UrlBuilder.log("UnifiedNativeAdView: mediaView == null");
					} else if (vc.hasVideoContent()) {
						imageView.setVisibility(View.GONE);
						nativeAdView.setMediaView(mediaView);
					} else {
						mediaView.setVisibility(View.GONE);

						List<NativeAd.Image> list = nativeAd.getImages();
						if (list == null) {
							UrlBuilder.log("UnifiedNativeAdView: nativeAd.getImages() == null");
						} else if (!list.isEmpty()) {
							NativeAd.Image image = list.get(0);
							if (image == null) {
								UrlBuilder.log("UnifiedNativeAdView: images.get(0) == null");
							} else {
								imageView.setImageDrawable(image.getDrawable());
								imageView.setVisibility(View.VISIBLE);
							}
						} else {
							imageView.setVisibility(View.GONE);
						}
					}
				}
				priceView = (TextView) nativeAdView.getPriceView();
				if (priceView == null) {
					UrlBuilder.log("UnifiedNativeAdView: priceView == null");
				} else {
					String price = nativeAd.getPrice();
					if (price != null) {
						priceView.setVisibility(View.VISIBLE);
						priceView.setText(price);
					} else {
						priceView.setVisibility(View.GONE);
					}
				}
				starRatingView = (RatingBar) nativeAdView.getStarRatingView();
				if (starRatingView == null) {
					UrlBuilder.log("UnifiedNativeAdView: starRatingView == null");
				} else {
					// Missing ratings and those under 3.5 hide the bar, and the negated test also
					// hides NaN because every comparison with NaN is false; e.g. 4.5 shows four
					// and a half stars, while 3.0 hides the bar.
					Double value = nativeAd.getStarRating();
					if (value == null || !(value >= 3.5d)) {
						starRatingView.setVisibility(View.GONE);
					} else {
						starRatingView.setRating(value.floatValue());
						starRatingView.setVisibility(View.VISIBLE);
					}
				}

				// The ad is bound last, after all asset views are registered and filled.
				nativeAdView.setNativeAd(nativeAd);
			} else {
				UrlBuilder.log("UnifiedNativeAdView: view == null");
			}
		}

		// Reached when the inflater or the inflation gave no view; the failure is reported with
		// code -2 and the received ad is not stored.
		if (nativeAdView == null) {
			if (listener != null) {
				listener.onAdFailed(this, -2, "can't create view");
			}
			return;
		}

		// Caps the width at 360dp when the parent's measured width, less the container's side
		// margins, is larger. At density 2 a 1080px parent with 16px margins each side gives
		// 1048px, above the 720px cap, so the width becomes 720px; an unmeasured parent reports 0
		// and leaves the params unchanged. The container's params must be FrameLayout.LayoutParams
		// for the cast to succeed.
		ViewGroup.LayoutParams lp = nativeAdView.getLayoutParams();
		final ViewGroup parent = (ViewGroup) container.getParent();
		if (parent != null) {
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int width = parent.getMeasuredWidth();
			final FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
			if (containerParams != null) {
				width = width - (containerParams.leftMargin + containerParams.rightMargin);
			}
			int maxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360f, metrics);
			if (width > maxWidth) {
				// Without inflated params a new set is made with the capped width and content
				// height.
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				} else {
					lp.width = maxWidth;
				}
			}
		}
		container.addView(nativeAdView, lp);

		// Stored only once the view is in the container, so clearAd() releases this ad on the next
		// load or on destroy().
		this.nativeAd = nativeAd;

		if (listener != null) {
			listener.onBannerLoaded(this);
		}
	}

	// ad failed to load
	@Override
	public void onAdFailedToLoad(int errorCode) {
		if (listener != null) {
			listener.onAdFailed(this, errorCode, null);
		}
	}

}
