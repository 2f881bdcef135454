/*
 * Stand-in for the legacy AdMob mediation SDK (com.google.ads), which is not to be had here:
 * an ad size in dp.
 */
package com.google.ads;

/**
 * Fewer constants than the SDK's, which also has SMART_BANNER.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_MRECT = new AdSize(300, 250);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
