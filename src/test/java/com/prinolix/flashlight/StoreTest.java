/*
 * Checks the app's outgoing links and its get-pro dialog under Robolectric. Each test clicks a row
 * or calls an AppUtils helper, then takes the next start intent recorded by a shadow application
 * or activity and checks its action or data URI. That record is a queue: nextStarted removes what
 * it returns, so each read sees only launches made since the previous one, and null means nothing
 * was started. The dialog test calls proDialog again before each button, so every click lands on a
 * freshly shown dialog, and then reads the preference that button wrote.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prinolix.flashlight.activity.AboutAvtivity;
import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.fragment.FragmentLight;
import com.prinolix.flashlight.fragment.FragmentSettings;
import com.prinolix.flashlight.utils.AppUtils;
import com.prinolix.flashlight.utils.Const;
import com.prinolix.flashlight.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The About screen, the store and mail links, and the get-pro dialog. */
public class StoreTest extends AppTest {
    /**
     * Prefix of every store link asserted below; a package name is appended to it, e.g. STORE +
     * PACKAGE_NAME_PRO is the pro listing.
     */
    private static final String STORE = "market://details?id=";

    /**
     * Removes the next recorded start intent from the application's shadow and gives its data
     * string. It returns null when no activity was started since the last read, so call it once
     * per expected launch.
     */
    private String nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void theSettingsAboutRowOpensAboutWhoseRowsOpenRateAndMoreApps() {
        MyMainActivity activity = launch().get();
        // pageView finds the About row inside the FragmentSettings page of the main activity. The
        // click must start AboutAvtivity, and that same intent is then used to build the activity
        // so its rows can be clicked.
        pageView(activity, FragmentSettings.class, R.id.layout_about).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutAvtivity.class.getName(), started.getComponent().getClassName());
        AboutAvtivity about = Robolectric.buildActivity(AboutAvtivity.class, started).setup().get();
        // The About screen is expected to leave its status bar transparent.
        assertEquals(Color.TRANSPARENT, about.getWindow().getStatusBarColor());
        about.findViewById(R.id.layout_rate).performClick();
        // The row launches are read from the About activity's own shadow, so the store intents
        // must be started from that activity.
        assertEquals(STORE + AppUtils.PACKAGE_NAME, shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layout_more_apps).performClick();
        assertEquals("market://" + AppUtils.DEFAULT_MORE_APPS, shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() {
        // Robolectric does not check activities yet, so the market: intent is recorded even though
        // nothing here could handle it.
        AppUtils.getFullVersionApps(app);
        assertEquals(STORE + AppUtils.PACKAGE_NAME_PRO, nextStarted());

        // From here on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the browser entry registered below can then open, so
        // rateApps must catch the store failure and start the web URI instead.
        shadowOf(app).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + AppUtils.PACKAGE_NAME;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // The browser resolves only this exact view intent, the free package's web page, so the
        // more-apps link has no handler at all.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        AppUtils.rateApps(app);
        assertEquals(web, nextStarted());
        AppUtils.moreApps(app); // neither the store nor the web page opens: nothing is thrown
        assertNull(nextStarted());
    }

    @Test
    public void feedbackOpensTheMailChooserForTheSupportAddress() {
        // The helper is given the application context, not an activity, so the chooser it starts
        // must carry FLAG_ACTIVITY_NEW_TASK. The mail intent itself travels inside the chooser as
        // EXTRA_INTENT.
        AppUtils.feedbackEmail(app);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(AppUtils.EMAIL_COMPANY, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Asks every FragmentLight page attached to the activity to show the get-pro dialog, then
     * returns the latest dialog Robolectric saw. With no such page attached, it would return an
     * earlier dialog or null.
     */
    private MaterialDialog proDialog(MyMainActivity activity) {
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof FragmentLight) {
                ((FragmentLight) page).showDialogGetProVersion();
            }
        }
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void getProDialogButtonsStoreTheirChoice() {
        MyMainActivity activity = launch().get();
        MaterialDialog dialog = proDialog(activity);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.lbl_get_pro_version_title), dialog.getContentView().getText().toString());

        // No thanks must store true under KEY_DISABLE_SHOW_PURCHASE_DIALOG.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick(); // No thanks
        assertTrue(Utils.getBooleanValue(app, Const.KEY_DISABLE_SHOW_PURCHASE_DIALOG));
        proDialog(activity).getActionButton(DialogAction.NEGATIVE).performClick(); // Later
        // Reading with a default of true proves that Later wrote an explicit false. A removed key
        // would read as true and fail, and so would the true left by No thanks.
        assertFalse(Utils.getBooleanValueWithDefault(app, Const.KEY_DISABLE_SHOW_PURCHASE_DIALOG, true));

        // Puts true back so that the next check shows Buy now clears the key itself, rather than
        // passing on the false left by Later.
        Utils.setBooleanPref(app, Const.KEY_DISABLE_SHOW_PURCHASE_DIALOG, true);
        proDialog(activity).getActionButton(DialogAction.POSITIVE).performClick(); // Buy now
        assertFalse(Utils.getBooleanValueWithDefault(app, Const.KEY_DISABLE_SHOW_PURCHASE_DIALOG, true));
        // Buy now also opens the store page of the pro package.
        assertEquals(STORE + AppUtils.PACKAGE_NAME_PRO, nextStarted());
    }
}
