/*
 * Main screen that hosts four pages in a custom pager and switches them only through four tab
 * images. updateTabState is the single place a tab change happens: it picks the page, marks one
 * icon selected, stops the screen-light strobe and hides the Morse keyboard through those
 * fragments' static instances, and sets the main background. A static instance lets other code
 * recolour the main view through setMainViewBgColor and setMainViewBgResource. Destroying this
 * screen stops the app-wide TorchControl.
 */
package com.prinolix.flashlight.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jaeger.library.StatusBarUtil;
import com.prinolix.flashlight.BuildConfig;
import com.prinolix.flashlight.MyApp;
import com.prinolix.flashlight.R;
import com.prinolix.flashlight.adapter.MainPagerAdapter;
import com.prinolix.flashlight.custom.ViewPagerNonScroll;
import com.prinolix.flashlight.fragment.FragmentMorse;
import com.prinolix.flashlight.fragment.FragmentScreenLight;

public class MyMainActivity extends AppCompatActivity {

    /**
     * Null until the end of onCreate and again after onDestroy, so callers must check it before
     * use.
     */
    private static MyMainActivity mInstance = null;
    private ViewPagerNonScroll mViewPager;
    private ImageView mImgTabFlash;
    private ImageView mImgTabScreen;
    private ImageView mImgTabMorse;
    private ImageView mImgTabSetting;
    private LinearLayout mLayoutControl;
    private LinearLayout mLayoutMainView;

    InterstitialAd interstitialAd;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prinolix_activity_my_main);
        // set the transparent bar
        StatusBarUtil.setTransparent(this);
        mViewPager = (ViewPagerNonScroll) findViewById(R.id.main_pager);
        // A limit of 4 with four pages keeps every page alive, so no page is destroyed and rebuilt
        // when switching tabs.
        mViewPager.setOffscreenPageLimit(4);

        mImgTabFlash = (ImageView) findViewById(R.id.img_tab_flash);
        mImgTabScreen = (ImageView) findViewById(R.id.img_tab_screen);
        mImgTabMorse = (ImageView) findViewById(R.id.img_tab_morse);
        mImgTabSetting = (ImageView) findViewById(R.id.img_tab_setting);

        mLayoutControl = (LinearLayout) findViewById(R.id.layout_control);
        mLayoutMainView = (LinearLayout) findViewById(R.id.main_view);

        // Swiping is turned off, leaving the tab images and back as the ways to change page.
        mViewPager.setPagingEnabled(false);
        mViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        mImgTabFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabState(R.id.img_tab_flash);
            }
        });
        mImgTabScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabState(R.id.img_tab_screen);
            }
        });
        mImgTabMorse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabState(R.id.img_tab_morse);
            }
        });
        mImgTabSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabState(R.id.img_tab_setting);
            }
        });

        // SHOW_AD is false in this build's BuildConfig, so no ads are requested and adView stays
        // null.
        if (BuildConfig.SHOW_AD) {
            callInterstitialAd();
            callAds();
        }
        // Set only after all views are bound, so anything reaching this screen through getInstance
        // finds mLayoutMainView ready.
        mInstance = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // TorchControl is held by MyApp and outlives this activity, so it is stopped explicitly
        // when the main screen goes away.
        MyApp.getInstance().getTorchControl().stopSelf();
        super.onDestroy();
        // Cleared after the pages' own onDestroy, which still recolour the main view.
        mInstance = null;
    }

    @Override
    public void onBackPressed() {
        // Back from any page but the first returns to the flash page; only from page 0 does the
        // activity close. Example: on the Morse page (2), the first back goes to page 0 and the
        // second exits.
        if (mViewPager.getCurrentItem() != 0) {
            updateTabState(R.id.img_tab_flash);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Maps a tab id to page 0 to 3 without animation, with exactly one icon selected. Every branch
     * hides the Morse keyboard, and every branch except the screen-light one stops that page's
     * strobe; an unknown id changes nothing.
     */
    private void updateTabState(int menuId) {
        switch (menuId) {
            case R.id.img_tab_flash:
                mViewPager.setCurrentItem(0, false);
                mImgTabFlash.setImageResource(R.drawable.prinolix_ic_flashlight_selected);
                mImgTabScreen.setImageResource(R.drawable.prinolix_ic_color_normal);
                mImgTabMorse.setImageResource(R.drawable.prinolix_ic_morse_normal);
                mImgTabSetting.setImageResource(R.drawable.prinolix_ic_setting_normal);
                // The fragment may not have been created yet, so each static instance is
                // null-checked before use.
                if (FragmentScreenLight.getInstance() != null) {
                    FragmentScreenLight.getInstance().outerStopStrobe();
                }
                if (FragmentMorse.getInstance() != null) {
                    FragmentMorse.getInstance().hideSoftKeyboard();
                }
                // Only the flash page uses the torch background; the other three use the compass
                // one.
                mLayoutMainView.setBackgroundResource(R.drawable.prinolix_bg_torch);
                break;
            case R.id.img_tab_screen:
                mViewPager.setCurrentItem(1, false);
                mImgTabFlash.setImageResource(R.drawable.prinolix_ic_flashlight_normal);
                mImgTabScreen.setImageResource(R.drawable.prinolix_ic_color_selected);
                mImgTabMorse.setImageResource(R.drawable.prinolix_ic_morse_normal);
                mImgTabSetting.setImageResource(R.drawable.prinolix_ic_setting_normal);
                // The background is replaced only when the screen light is off, so a colour that
                // page is showing is kept when returning to it.
                if (FragmentScreenLight.getInstance() == null || !FragmentScreenLight.getInstance().isLightOn()) {
                    mLayoutMainView.setBackgroundResource(R.drawable.prinolix_bg_compass);
                }
                if (FragmentMorse.getInstance() != null) {
                    FragmentMorse.getInstance().hideSoftKeyboard();
                }
                break;
            case R.id.img_tab_morse:
                mViewPager.setCurrentItem(2, false);
                mImgTabFlash.setImageResource(R.drawable.prinolix_ic_flashlight_normal);
                mImgTabScreen.setImageResource(R.drawable.prinolix_ic_color_normal);
                mImgTabMorse.setImageResource(R.drawable.prinolix_ic_morse_selected);
                mImgTabSetting.setImageResource(R.drawable.prinolix_ic_setting_normal);
                mLayoutMainView.setBackgroundResource(R.drawable.prinolix_bg_compass);
                if (FragmentMorse.getInstance() != null) {
                    FragmentMorse.getInstance().hideSoftKeyboard();
                }
                if (FragmentScreenLight.getInstance() != null) {
                    FragmentScreenLight.getInstance().outerStopStrobe();
                }
                mLayoutMainView.setBackgroundResource(R.drawable.prinolix_bg_compass);
                break;
            case R.id.img_tab_setting:
                mViewPager.setCurrentItem(3, false);
                mImgTabFlash.setImageResource(R.drawable.prinolix_ic_flashlight_normal);
                mImgTabScreen.setImageResource(R.drawable.prinolix_ic_color_normal);
                mImgTabMorse.setImageResource(R.drawable.prinolix_ic_morse_normal);
                mImgTabSetting.setImageResource(R.drawable.prinolix_ic_setting_selected);
                mLayoutMainView.setBackgroundResource(R.drawable.prinolix_bg_compass);
                if (FragmentScreenLight.getInstance() != null) {
                    FragmentScreenLight.getInstance().outerStopStrobe();
                }
                if (FragmentMorse.getInstance() != null) {
                    FragmentMorse.getInstance().hideSoftKeyboard();
                }
                break;

            default:
        }
    }

    /**
     * Requests a full-screen ad when the main screen opens; once it loads, the listener calls
     * showInterstitial, which shows it only if it is ready.
     */
    public void callInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    private void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

    }
    /**
     * The banner stays hidden until an ad loads; at that point it appears and the control bar's
     * bottom margin drops to 0, so the controls sit right on top of the banner.
     */
    private void callAds() {
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                // The cast requires mLayoutControl's parent to be a LinearLayout; any other parent
                // would throw ClassCastException.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLayoutControl.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mLayoutControl.setLayoutParams(layoutParams);
                super.onAdLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static MyMainActivity getInstance() {
        return mInstance;
    }

    /**
     * A colour replaces whatever background drawable updateTabState set, until the next tab switch
     * sets one again.
     */
    public void setMainViewBgColor(int color) {
        mLayoutMainView.setBackgroundColor(color);
    }

    public void setMainViewBgResource(int resId) {
        mLayoutMainView.setBackgroundResource(resId);
    }
}
