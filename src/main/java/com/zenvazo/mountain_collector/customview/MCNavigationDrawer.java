/*
 * A navigation drawer panel whose rows open the app's screens, a web page, a contact mail and two
 * local HTML documents, and which shows summit statistics from the app database. Every constructor
 * inflates the same layout into itself and calls initView. initView registers this view as the
 * click listener of eight rows and starts loading an interstitial ad. A click first closes the
 * DrawerLayout passed to setDrawerLayout, if one was set, and then dispatches on the view id. The
 * context is cast to Activity in updateData and onAdClick, so it must be an Activity on those
 * paths.
 */
package com.zenvazo.mountain_collector.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenvazo.mountain_collector.MountainCollector;
import com.zenvazo.mountain_collector.MountainCollectorDatabase;
import com.zenvazo.mountain_collector.R;
import com.zenvazo.mountain_collector.activity.CollectionListActivity;
import com.zenvazo.mountain_collector.activity.LogListActivity;
import com.zenvazo.mountain_collector.activity.MountainListActivity;
import com.zenvazo.mountain_collector.activity.SettingsActivity;
import com.zenvazo.mountain_collector.util.CommonUtil;
import com.zenvazo.mountain_collector.util.FlurryLogger;

public class MCNavigationDrawer extends LinearLayout implements View.OnClickListener {

    private Context context;
    LayoutInflater layoutInflater;
    private DrawerLayout drawerLayout;

    private View root;
    /**
     * Holds the most recently loaded interstitial ad and stays null until a load succeeds.
     */
    private InterstitialAd interstitial;

    public MCNavigationDrawer(Context context) {
        super(context);
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = layoutInflater.inflate(R.layout.customview_yamacole_navigation_drawer, this, true);

        initView();
    }

    public MCNavigationDrawer(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr set to 0, so inflation from XML runs the same setup as the
        // other constructors.
        this(context, attrs, 0);
    }

    public MCNavigationDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = layoutInflater.inflate(R.layout.customview_yamacole_navigation_drawer, this, true);

        initView();
    }

    @Override
    public void onClick(View view) {
        // Closing happens before the dispatch, so the drawer is shut even when the click starts
        // another activity or opens a dialog.
        closeNavigationDrawer();

        if(view.getId() == R.id.collection) {
            onCollectionClick();
        } else if (view.getId() == R.id.log) {
            onLogClick();
        } else if (view.getId() == R.id.history) {
            onHistoryClick();
        } else if (view.getId() == R.id.settings) {
            onSettingsClick();
        } else if (view.getId() == R.id.contact) {
            onContactClick();
        } else if (view.getId() == R.id.hp) {
            onHpClick();
        } else if (view.getId() == R.id.agreement) {
            onAgreementClick();
        } else if (view.getId() == R.id.license) {
            onLicenseClick();
        }
    }

    public void updateData() {
        // Requires the context to be an Activity whose Application is MountainCollector, otherwise
        // these casts throw ClassCastException.
        MountainCollector mountainCollector = (MountainCollector)((Activity)context).getApplication();
        MountainCollectorDatabase database = mountainCollector.getMountainCollectorDatabase();

        TextView textView;
        textView = root.findViewById(R.id.text_summit_mountain_count);
        textView.setText(Integer.toString(database.getSummitMountainCount()));
        textView = root.findViewById(R.id.text_summit_count);
        textView.setText(Integer.toString(database.getSummitCount()));
        textView = root.findViewById(R.id.text_traverse_count);
        // Shown as the traverse count over the mesh count, so counts of 12 and 1500 give
        // "12/1500".
        textView.setText(Integer.toString(database.getTraverseCount()) + "/"
                + Integer.toString(database.getMeshCount()));
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    private void closeNavigationDrawer() {
        // When no DrawerLayout has been set, clicks still dispatch, but nothing is closed.
        if(drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    private void initView() {
        ((LinearLayout)root.findViewById(R.id.collection)).setOnClickListener(this);
        ((LinearLayout)root.findViewById(R.id.log)).setOnClickListener(this);
        ((LinearLayout)root.findViewById(R.id.history)).setOnClickListener(this);
        ((LinearLayout)root.findViewById(R.id.settings)).setOnClickListener(this);
        ((LinearLayout)root.findViewById(R.id.hp)).setOnClickListener(this);
        ((LinearLayout)root.findViewById(R.id.contact)).setOnClickListener(this);
        ((LinearLayout)root.findViewById(R.id.agreement)).setOnClickListener(this);
        ((LinearLayout)root.findViewById(R.id.license)).setOnClickListener(this);

        // Loading starts at construction, so an ad can already be cached by the time onAdClick
        // checks interstitial.
        adLoad();
    }

    private void onCollectionClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Collection");
        context.startActivity(new Intent(context, CollectionListActivity.class));
    }

    private void onLogClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Log");
        context.startActivity(new Intent(context, LogListActivity.class));
    }

    private void onHistoryClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick History");
        Intent intent = new Intent(context, MountainListActivity.class);
        // The extra is keyed "history" and carries an empty string as its value.
        intent.putExtra("history", "");
        context.startActivity(intent);
    }

    private void onSettingsClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Settings");
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    private void onContactClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Contact");
        sendContactMail();
    }

    private void onHpClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Hp");
        // The page address comes from a string resource and is opened with ACTION_VIEW, which lets
        // the system choose a handler such as a browser.
        Uri uri = Uri.parse(getResources().getString(R.string.hp_address));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(i);
    }

    private void onAgreementClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Agreement");

        // A new WebView is built on each click and used as the dialog body. The dialog has no
        // buttons, so it closes through back or the default cancel on an outside tap.
        WebView webView = new WebView(context);
        webView.loadUrl(getResources().getString(R.string.local_html_terms));

        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.nav_agreement_text))
                .setView(webView)
                .show();
    }

    private void onLicenseClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick License");

        WebView webView = new WebView(context);
        webView.loadUrl(getResources().getString(R.string.local_html_oss));

        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.nav_license_text))
                .setView(webView)
                .show();
    }

    private void adLoad() {
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);

        AdRequest adRequest;
        adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitial = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // A failed load calls adLoad again at once, so retries continue with no count
                // limit and no delay until one succeeds.
                adLoad();
            }
        });
    }

    private void onAdClick() {
        FlurryLogger.logEvent(getClass().getSimpleName() + " onClick Ad");

        // When no ad has loaded yet, the click only logs the event.
        if(interstitial != null) {
            FlurryLogger.logEvent(getClass().getSimpleName() + "ad show");
            interstitial.show((Activity)context);

            // The callback is attached after show() is called. On dismissal it starts a new load,
            // which replaces interstitial when that load finishes, and until then the field still
            // refers to the ad that was shown.
            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    adLoad();
                }
            });
        }
    }

    private void sendContactMail() {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        Intent mailIntent = new Intent();
        mailIntent.setAction(Intent.ACTION_SEND);
        mailIntent.setType(getResources().getString(R.string.contact_mail_data_type));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.contact_mail_address)});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.text_contact_mail_subject));

        PackageInfo packageInfo;
        // Stays empty if the package lookup fails, and the body line then reads "Software []".
        String softwareVersion = "";
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            softwareVersion = "ver." + packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String databaseVersion = "ver." + CommonUtil.getDatabaseVersion(context);
        String deviceModel = Build.MODEL;
        String androidVersion = "Android " + Build.VERSION.RELEASE;
        // The two leading newlines leave blank lines above the separator, and the diagnostics
        // follow it in lines such as "Device [" plus the model plus "]".
        String message = "\n\n------------------------------\n" +
                "Software [" + softwareVersion + "]\n" +
                "Database [" + databaseVersion + "]\n" +
                "Device [" + deviceModel + "]\n" +
                "OS [" + androidVersion + "]\n";
        mailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // ACTION_SEND with the MIME type from the resource lets the system offer matching apps,
        // with the recipient, subject and body already filled in through the extras.
        context.startActivity(mailIntent);
    }
}
