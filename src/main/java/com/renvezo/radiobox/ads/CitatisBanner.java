/*
 * Shows a banner from a local layout with no network request: the view is inflated hidden, load()
 * makes it visible and reports success to the mediator at once, and a click opens the stored URL.
 */
package com.renvezo.radiobox.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.onlineradiobox.app.R;

public class CitatisBanner implements AdBanner, View.OnClickListener {
	private final Context context;
	private final ViewGroup view;
	private final String key;
	private final String url;
	private BannerMediator listener;

	// initialize
	public CitatisBanner(Context context, String key, String url, ViewGroup container) {
		this.key = key;
		this.context = context;
		this.url = url;
		// Inflated against the container only for its layout params; attach() adds it.
		view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.citatis_banner, container, false);
		view.setOnClickListener(this);
		view.setVisibility(View.GONE);
	}
	
	// implementation
	@Override
	public void attach(ViewGroup container) {
		container.addView(view);
	}

	@Override
	public void setListener(BannerMediator listener) {
		this.listener = listener;
	}

	@Override
	public void destroy() {
		final ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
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
		view.setVisibility(View.VISIBLE);

		if (listener != null) {
			listener.onBannerLoaded(this);
		}
	}

	@Override
	public void pause() {
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The VIEW intent is started only when some activity can handle the URL; otherwise the
		// click does nothing.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

}
