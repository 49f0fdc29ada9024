package com.velmetro.mraid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * The banner's base: what the app sets on it (type, animation, rich media) and the steps a
 * banner view goes through. The subclass constructors call init() themselves.
 */
abstract class AdViewBase extends FrameLayout {

	/** The animation setBannerAnimation names for fading the banners in and out. */
	static final String ANIMATION_FADE = "fade";

	private static final long ANIMATION_DURATION = 1000L;

	protected AdListener adListener = AdConfig.getAdListener();
	protected String bannerType;
	protected boolean isTestMode = AdConfig.isTestMode();
	protected String placementType = "";
	protected boolean canShowMR = true;
	private String bannerAnimation;

	/** Told when a new banner's entry animation has ended, so the old banners can go. */
	interface AnimationDrawListener {
		void onAnimationFinished();
	}

	protected AdViewBase(Context context) {
		super(context);
	}

	protected AdViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public void setBannerAnimation(String bannerAnimation) {
		this.bannerAnimation = bannerAnimation;
	}

	public void showMRinInApp(boolean canShowMR) {
		this.canShowMR = canShowMR;
	}

	/**
	 * The chosen animation for a banner coming in, or with exit true going out; null when none
	 * is chosen.
	 */
	protected Animation createAnimation(boolean exit) {
		if (!ANIMATION_FADE.equals(bannerAnimation)) {
			return null;
		}
		Animation animation = exit ? new AlphaAnimation(1.0F, 0.0F) : new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	protected abstract void init() throws Exception;

	public abstract void loadAd();

	public abstract void stopAd();

	protected abstract void getAd();

	protected abstract void parseAd(JSONObject json, String type);

	protected abstract void loadBannerAd();

	protected abstract void loadRichMediaAd();

	protected abstract void updateTimer();

	protected abstract int getAdWidth();

	protected abstract int getAdHeight();

	protected abstract void resizeBanner(String type, int w, int h);
}
