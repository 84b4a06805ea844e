/*
 * Lists launchable apps so the user can set a per-app flag on each, and shows ads around that
 * list. onCreate wires a RecyclerView to ListAppsAdapter, which loads the apps off the UI thread
 * and reports back through OnLoadAllAppsListener so the progress bar can be hidden. A banner ad is
 * always requested. If notification listener access is missing, a dialog from the parent class is
 * shown and no interstitial is requested; onActivityResult closes the screen if access is still
 * missing on return. Otherwise an interstitial is loaded and shown as soon as it arrives.
 */
package sms.notification.callernameannouncer.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import sms.notification.callernameannouncer.R;
import sms.notification.callernameannouncer.adapters.ListAppsAdapter;
import sms.notification.callernameannouncer.listeners.OnLoadAllAppsListener;

public class SelectAppsActivity extends NotificationServiceActivity implements OnLoadAllAppsListener {
    private AlertDialog enableNotificationListenerAlertDialog;
    private RecyclerView rvApps;
    private ListAppsAdapter mListAppsAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar progressBar;

    private InterstitialAd mInterstitialAd;
    private AdView mAdView1;
    private AdRequest adRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_apps);
        rvApps = findViewById(R.id.rvApps);
        progressBar = findViewById(R.id.progress);

        linearLayoutManager = new LinearLayoutManager(this);
        // The activity passes itself both as the Context and as the load listener. The adapter
        // casts the Context to Activity to post back to the UI thread, so it must be an Activity.
        mListAppsAdapter = new ListAppsAdapter(this, this);
        rvApps.setLayoutManager(linearLayoutManager);
        rvApps.setAdapter(mListAppsAdapter);

        onAddBackListener();

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        mAdView1 = findViewById(R.id.adView1);
        // The banner request is built with a fixed set of test device ids and is sent whatever the
        // notification access state is.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("c2e8ece18d9fbe51")
                .addTestDevice("CFC9CF83E319839B")
                .addTestDevice("804D94D370D8379D")
                .addTestDevice("51AB655B7F52A687")
                .addTestDevice("34F1CFB2DA9D3F92")
                .build();
        mAdView1.loadAd(adRequest);

        // isNotificationServiceEnabled and buildNotificationServiceAlertDialog come from
        // NotificationServiceActivity.
        if (!isNotificationServiceEnabled()) {
            enableNotificationListenerAlertDialog = buildNotificationServiceAlertDialog();
            enableNotificationListenerAlertDialog.show();
        } else {
            try {
                mInterstitialAd = new InterstitialAd(this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.flash_notification_interstitial_ads));
                // The same test device ids, converted to upper case before they are added.
                AdRequest adRequest1 = new AdRequest.Builder()
                        .addTestDevice("c2e8ece18d9fbe51".trim().toUpperCase())
                        .addTestDevice("CFC9CF83E319839B".trim().toUpperCase())
                        .addTestDevice("804D94D370D8379D".trim().toUpperCase())
                        .addTestDevice("51AB655B7F52A687".trim().toUpperCase())
                        .addTestDevice("34F1CFB2DA9D3F92".trim().toUpperCase())
                        .build();

                mInterstitialAd.loadAd(adRequest1);
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Shows the interstitial as soon as it finishes loading, so it appears
                        // over the list without any user action; the other overrides only delegate
                        // to AdListener.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks access again whenever a launched activity returns; if access is still not
        // granted, the screen closes instead of showing the list.
        if (!isNotificationServiceEnabled()) {
            finish();
        }
    }

    @Override
    public void onLoadedAllApps() {
        // Called by ListAppsAdapter about 100 ms after it has published the loaded list, which
        // hides the spinner once rows can appear.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickNo() {
        finish();
    }
}
