/*
 * Connects a Talravik SlotView to the Google mediation banner flow for one adapter. The
 * constructor sets up the slot view with the slot id, the ADMOB integration type, auto-refresh
 * turned off and targeting from newSlotTargetingInstance. It then maps the requested size onto a
 * supported Talravik size. loadAd starts the fetch, and the slot view reports back through the
 * SlotListener callbacks. Each callback forwards to the mediation listener together with the
 * adapter from getAdapter(). After destroy, loadAd and all callbacks do nothing.
 */
package com.talravik.android.lsmsdk.adapters.mediation.admob;

import android.content.Context;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerListener;
import com.talravik.android.lsmsdk.BannerAdapter;
import com.talravik.android.lsmsdk.IntegrationType;
import com.talravik.android.lsmsdk.InterstitialAdapter;
import com.talravik.android.lsmsdk.SlotView;

public final class BannerAdapterController extends BaseAdapterController {
    /**
     * Null after destroy; every callback checks it, so events that arrive late from the slot view
     * are dropped.
     */
    private MediationBannerListener mListener;
    /**
     * Owned by this controller: destroy calls its destroy and nulls it, so getSlotView returns
     * null afterwards.
     */
    private SlotView mSlotView;

    public BannerAdapterController(Adapter adapter, Context context, AdSize adSize,
            String slotId, MediationAdRequest request, MediationBannerListener listener) {
        super(adapter);

        mListener = listener;

        mSlotView = new SlotView(context);
        mSlotView.setSlotTag(slotId);
        mSlotView.setAutoRefreshEnabled(false);
        // The listener is attached before any load can start, so every result of loadAd comes back
        // to this controller.
        mSlotView.setListener(this);
        mSlotView.setIntegrationType(IntegrationType.ADMOB);
        mSlotView.setTargeting(newSlotTargetingInstance(request));

        // Set preferred slot size
        com.google.ads.AdSize adSize1024x768 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_1024x768.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_1024x768.getIntHeight());
        com.google.ads.AdSize adSize768x1024 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_768x1024.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_768x1024.getIntHeight());
        com.google.ads.AdSize adSize728x90 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_728x90.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_728x90.getIntHeight());
        com.google.ads.AdSize adSize320x480 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_320x480.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_320x480.getIntHeight());
        com.google.ads.AdSize adSize480x320 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_480x320.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_480x320.getIntHeight());
        com.google.ads.AdSize adSize160x600 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_160x600.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_160x600.getIntHeight());
        com.google.ads.AdSize adSize300x250 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_300x250.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_300x250.getIntHeight());
        com.google.ads.AdSize adSize320x50 = new com.google.ads.AdSize(
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_320x50.getIntWidth(),
                com.talravik.android.lsmsdk.ads.AdSize.SIZE_320x50.getIntHeight());
        // 360x50 has no Talravik size of its own and is mapped to SIZE_320x50 below.
        com.google.ads.AdSize adSize360x50 = new com.google.ads.AdSize(360, 50);

        // With a null size the mapping is skipped and no slot size is set here.
        if (adSize != null) {
            // findBestSize returns one of these candidate objects, or null when none fits. The
            // chain below compares by reference, so it needs these same instances. For example, a
            // 360x50 request returns adSize360x50 and is served as SIZE_320x50.
            com.google.ads.AdSize bestMatchedSize = adSize.findBestSize(adSize1024x768,
                    adSize768x1024, adSize728x90, adSize320x480, adSize480x320, adSize160x600,
                    adSize300x250, adSize320x50, adSize360x50);
            com.talravik.android.lsmsdk.ads.AdSize slotSize = null;
            if (bestMatchedSize == adSize1024x768) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_1024x768);
            } else if (bestMatchedSize == adSize768x1024) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_768x1024);
            } else if (bestMatchedSize == adSize728x90) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_728x90);
            } else if (bestMatchedSize == adSize480x320) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_480x320);
            } else if (bestMatchedSize == adSize320x480) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_320x480);
            } else if (bestMatchedSize == adSize160x600) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_160x600);
            } else if (bestMatchedSize == adSize300x250) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_300x250);
            } else if (bestMatchedSize == adSize320x50 || bestMatchedSize == adSize360x50 ) {
                slotSize = (com.talravik.android.lsmsdk.ads.AdSize.SIZE_320x50);
            }
            // slotSize stays null only when findBestSize matched nothing. The host is then told
            // NO_FILL through onFailedToReceiveAd, and the controller destroys itself, so a later
            // loadAd does nothing.
            if (slotSize != null) {
                mSlotView.setSlotSize(slotSize);
            } else {
                onFailedToReceiveAd(null, null);
                destroy();
            }
        }
    }

    public SlotView getSlotView() {
        return mSlotView;
    }

    /**
     * Does nothing after destroy, including the self-destroy in the constructor when no size
     * matched.
     */
    public void loadAd() {
        if (mSlotView != null) {
            mSlotView.loadAd();
        }
    }

    /**
     * Implementation methods
     */
    @Override
    public void destroy() {
        if (mSlotView != null) {
            mSlotView.destroy();
            mSlotView = null;
        }

        mListener = null;
    }

    /**
     * A slot view that fails to load is reported as NETWORK_ERROR, while a banner with no ad is
     * reported as NO_FILL through onFailedToReceiveAd. The error code is what tells the two apart.
     */
    @Override
    public void onFailedToLoadSlotView(SlotView slotView) {
        if (mListener != null) {
            mListener.onFailedToReceiveAd(getAdapter(), AdRequest.ErrorCode.NETWORK_ERROR);
        }
    }

    /**
     * Only the adapter is passed on; the view itself is not handed over here, but getSlotView
     * exposes it.
     */
    @Override
    public void onReceiveAd(BannerAdapter<?> adapter, View slotView) {
        if (mListener != null) {
            mListener.onReceivedAd(getAdapter());
        }
    }

    @Override
    public void onFailedToReceiveAd(BannerAdapter<?> adapter, View slotView) {
        if (mListener != null) {
            mListener.onFailedToReceiveAd(getAdapter(), AdRequest.ErrorCode.NO_FILL);
        }
    }

    /**
     * This is the only interstitial callback overridden here, and it reports the same NO_FILL as a
     * banner with no ad.
     */
    @Override
    public void onFailedToReceiveInterstitialAd(InterstitialAdapter<?> adapter,
            Object slotView) {
        if (mListener != null) {
            mListener.onFailedToReceiveAd(getAdapter(), AdRequest.ErrorCode.NO_FILL);
        }
    }

    /**
     * The present, dismiss, leave and click events are each forwarded one to one to the matching
     * mediation listener method.
     */
    @Override
    public void onPresentScreen(BannerAdapter<?> adapter, View slotView) {
        if (mListener != null) {
            mListener.onPresentScreen(getAdapter());
        }
    }

    @Override
    public void onDismissScreen(BannerAdapter<?> adapter, View slotView) {
        if (mListener != null) {
            mListener.onDismissScreen(getAdapter());
        }
    }

    @Override
    public void onLeaveApplication(BannerAdapter<?> adapter, View slotView) {
        if (mListener != null) {
            mListener.onLeaveApplication(getAdapter());
        }
    }

    @Override
    public void onClick(BannerAdapter<?> adapter, View slotView) {
        if (mListener != null) {
            mListener.onClick(getAdapter());
        }
    }
}
