// Stand-in for the ad SDK's AdManager (com.pelririx.adssdk), which is not part of this project and
// whose ad networks can't be reached here: it keeps the consent and preloading settings it is
// given, and no ad ever loads (the ad list stays empty, the native ad is NoAdAvailable, no
// interstitial becomes ready).
package com.pelririx.adssdk.ads.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelririx.adssdk.ads.model.AdManagerCallbacks;
import com.pelririx.adssdk.ads.model.ads.AdInterstitialState;
import com.pelririx.adssdk.ads.model.ads.AdModel;
import com.pelririx.adssdk.ads.model.ads.Banner;
import com.pelririx.adssdk.ads.model.ads.NativeAdModel;
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable;
import com.pelririx.adssdk.ads.model.config.AdManagerConfig;

import java.util.Collections;
import java.util.List;

public class AdManager {
    private final MutableLiveData<List<AdModel>> adList = new MutableLiveData<>(Collections.emptyList());
    private final MutableLiveData<AdInterstitialState> interstitialAdState =
            new MutableLiveData<>(new AdInterstitialState(false));
    private boolean interstitialsPreloading = true;
    private boolean userConsented;
    private boolean doNotSellMyData;

    public AdManager(Context context, AdManagerConfig config, AdManagerCallbacks callbacks) {
    }

    public boolean isInterstitialsPreloading() {
        return interstitialsPreloading;
    }

    public void setInterstitialsPreloading(boolean preloading) {
        interstitialsPreloading = preloading;
    }

    public void setUserConsented(boolean consented) {
        userConsented = consented;
    }

    public void setDoNotSellMyData(boolean doNotSell) {
        doNotSellMyData = doNotSell;
    }

    public LiveData<List<AdModel>> getAdList() {
        return adList;
    }

    public AdModel getNativeAd() {
        return NoAdAvailable.INSTANCE;
    }

    public View renderAd(NativeAdModel ad, Banner type) {
        return null;
    }

    public void destroyAd(AdModel ad) {
    }

    public void destroyAdsManager() {
    }

    public LiveData<AdInterstitialState> getInterstitialAdState() {
        return interstitialAdState;
    }

    public void loadApplovinInterstitialAd() {
    }

    public void showInterstitialAd(Activity activity) {
    }
}
