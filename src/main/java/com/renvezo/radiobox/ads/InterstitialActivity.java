/*
 * Full-screen activity that shows ads in the container of one of two layouts, chosen by the
 * BANNER_INTERSTITIAL_TYPE config value. The intent carries a comma-separated list of banner keys
 * for an InterstitialController, and optionally a key whose type goes to setSkipType() on first
 * creation only. Lifecycle calls are forwarded to the controller: loading starts in onStart(),
 * releasePending() runs in onStop(), and the controller is destroyed with the activity. The close
 * button finishes the activity, and an optional remove link opens PurchaseActivity.
 */
package com.renvezo.radiobox.ads;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renvezo.radiobox.Application;
import com.renvezo.radiobox.PurchaseActivity;
import com.onlineradiobox.app.R;

public class InterstitialActivity extends AppCompatActivity implements View.OnClickListener {
	public static final String KEY_BANNER_ORDER = "com.renvezo.radiobox.ads.InterstitialActivity.KEY_BANNER_ORDER";
	public static final String KEY_SKIP_BANNER_TYPE = "com.renvezo.radiobox.ads.InterstitialActivity.KEY_SKIP_BANNER_TYPE";
	private Application app;
	private BannerMediator controller;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close:
				finish();
				break;
			case R.id.remove:
				startActivity(new Intent(this, PurchaseActivity.class));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = (Application) getApplication();

		// layout
		if (app.getIntConfig("BANNER_INTERSTITIAL_TYPE") == 1) {
			setContentView(R.layout.activity_interstitial);
		} else {
			setContentView(R.layout.activity_interstitial2);
		}

		ViewGroup container = findViewById(R.id.container);

		// controller
		String keysString = getIntent().getStringExtra(KEY_BANNER_ORDER);
		// A missing extra gives an empty array; keys are not trimmed, so "a, b" yields "a" and "
		// b".
		String[] keys = keysString != null ? keysString.split(",") : new String[0];
		controller = new InterstitialController(this, this, keys, container);

		// Applied only on first creation, not again after the activity is recreated.
		if (savedInstanceState == null) {
			String skipString = getIntent().getStringExtra(KEY_SKIP_BANNER_TYPE);
			if (!TextUtils.isEmpty(skipString)) {
				controller.setSkipType(AdType.fromKey(skipString));
			}
		}

		// close, remove
		findViewById(R.id.close).setOnClickListener(this);

		TextView remove = findViewById(R.id.remove);
		if (remove != null) {
			// The remove link is wired only when a no-ads SKU is configured, otherwise hidden; as
			// plain text it is underlined, while a Button keeps its own style.
			if (!TextUtils.isEmpty(app.getStringConfigDefault("PRODUCT_NOAD_SKU"))) {
				remove.setOnClickListener(this);
				if (!(remove instanceof Button)) {
					remove.setPaintFlags(remove.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				}
			} else {
				remove.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		controller.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		controller.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		controller.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		controller.startLoading();
	}

	@Override
	protected void onStop() {
		super.onStop();

		controller.releasePending();
	}

}
