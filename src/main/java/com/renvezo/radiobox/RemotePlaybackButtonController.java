/*
 * Shows a media route button only while a remote-playback route is available. The button and the
 * router share one static selector for the remote-playback control category. register() sets the
 * visibility once and starts listening, every router callback then recomputes it, and unregister()
 * stops the updates, so the two calls go in pairs.
 */
package com.renvezo.radiobox;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import android.support.v7.media.MediaRouter;
import android.support.v7.media.MediaRouteSelector;

class RemotePlaybackButtonController extends MediaRouter.Callback
{
	/**
	 * Built once when the class loads and shared by all controllers.
	 */
	static final MediaRouteSelector selector;
	static
	{
		MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
		builder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
		selector = builder.build();
	}

	private final MediaRouter router;
	private final MediaRouteButton button;

	public RemotePlaybackButtonController(Context context, MediaRouteButton button)
	{
		this.button = button;
		button.setRouteSelector(selector);
		this.router = MediaRouter.getInstance(context);
	}

	private void updateVisibility()
	{
		boolean visible = router.isRouteAvailable(selector, 1);
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void register()
	{
		// Visibility is set before the callback is added so the button is correct even if no route
		// event follows.
		updateVisibility();
		router.addCallback(selector, this, 0);
	}

	@Override
	public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
	{
		updateVisibility();
	}

	@Override
	public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo provider)
	{
		updateVisibility();
	}

	@Override
	public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason)
	{
		// Delegates to the two-argument overload, which recomputes visibility too.
		onRouteUnselected(router, route);
		updateVisibility();
	}

	public void unregister()
	{
		router.removeCallback(this);
	}

	@Override
	public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
	{
		updateVisibility();
	}

	@Override
	public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo provider)
	{
		updateVisibility();
	}

	@Override
	public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo provider)
	{
		updateVisibility();
	}

	@Override
	public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route)
	{
		updateVisibility();
	}

	@Override
	public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route)
	{
		updateVisibility();
	}

	@Override
	public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route)
	{
		updateVisibility();
	}
}
