package com.renvezo.radiobox;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import a.b.k.e.b0;
import a.b.k.e.c0;
import android.support.v7.media.MediaRouteSelector;
import a.b.k.e.n;
import a.b.k.e.z;

class RemotePlaybackButtonController extends n
{
	static final MediaRouteSelector selector;
	/**
	 * Built once and shared by every instance, so the button and the visibility checks use the
	 * same selector.
	 */
	static
	{
		MediaRouteSelector.Builder builder = new MediaRouteSelector.Builder();
		builder.addControlCategory("android.media.intent.category.REMOTE_PLAYBACK");
		selector = builder.build();
	}

	private final c0 router;
	private final MediaRouteButton button;

	public RemotePlaybackButtonController(Context context, MediaRouteButton button)
	{
		this.button = button;
		button.setRouteSelector(selector);
		this.router = c0.a(context);
	}

	/**
	 * Visibility is recomputed from the router on each change instead of being tracked per event.
	 */
	private void updateVisibility()
	{
		boolean visible = router.a(selector, 1);
		button.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void register()
	{
		// Sets the first visibility before any callbacks arrive.
		updateVisibility();
		router.a(selector, this, 0);
	}

	@Override
	public void a(c0 router, b0 route)
	{
		updateVisibility();
	}

	@Override
	public void a(c0 router, z provider)
	{
		updateVisibility();
	}

	@Override
	public void a(c0 router, b0 route, int reason)
	{
		f(router, route);
		updateVisibility();
	}

	/**
	 * Pairs with register.
	 */
	public void unregister()
	{
		router.a(this);
	}

	@Override
	public void b(c0 router, b0 route)
	{
		updateVisibility();
	}

	@Override
	public void b(c0 router, z provider)
	{
		updateVisibility();
	}

	@Override
	public void c(c0 router, z provider)
	{
		updateVisibility();
	}

	@Override
	public void d(c0 router, b0 route)
	{
		updateVisibility();
	}

	@Override
	public void e(c0 router, b0 route)
	{
		updateVisibility();
	}

	@Override
	public void f(c0 router, b0 route)
	{
		updateVisibility();
	}
}
