/*
 * Walks the camera permission flow on the flash and morse pages and on the compass screen. Without
 * the permission, each shows an overlay and an explanation dialog. askAndAnswer taps the dialog's
 * OK, checks the CAMERA request that follows and feeds back a grant or a denial. Granting hides
 * the overlay. Denying shows a toast and a dialog that leads to the app's system settings. When a
 * rationale is flagged, the request is made at once and a denial adds no dialog.
 */
package com.prinolix.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.prinolix.flashlight.activity.CompassActivity;
import com.prinolix.flashlight.activity.MyMainActivity;
import com.prinolix.flashlight.fragment.FragmentLight;
import com.prinolix.flashlight.fragment.FragmentMorse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PermissionTest extends AppTest {

    /** Taps OK on the explanation dialog and answers the camera request it makes. */
    private void askAndAnswer(Activity activity, int result) {
        // The latest alert dialog must be the explanation, which comes before any request.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.request_camera_permission),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Robolectric answers permission checks from its own grant list, so a grant must be
        // recorded before the callback, or the activity would still see the permission as missing.
        if (result == PackageManager.PERMISSION_GRANTED) {
            grantCamera();
        }
        // Robolectric does not call this back by itself, so the test delivers the result the way
        // the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{result});
        idle(0);
    }

    @Test
    public void flashAndMorsePagesAskAndGrantingHidesTheirOverlays() {
        MyMainActivity activity = launch().get();
        View flashOverlay = pageView(activity, FragmentLight.class, R.id.fake_layout);
        View morseOverlay = pageView(activity, FragmentMorse.class, R.id.fake_layout);
        // Both overlays are visible right after launch, before any answer.
        assertEquals(View.VISIBLE, flashOverlay.getVisibility());
        assertEquals(View.VISIBLE, morseOverlay.getVisibility());

        // The explanation shown at launch belongs to the flash page, so this grant hides that
        // page's overlay.
        askAndAnswer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, flashOverlay.getVisibility());

        // Tapping the morse overlay brings up the explanation again, which askAndAnswer expects to
        // find.
        morseOverlay.performClick();
        askAndAnswer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, morseOverlay.getVisibility());
    }

    @Test
    public void denyingShowsAToastAndTheDialogThatOpensTheAppSettings() {
        MyMainActivity activity = launch().get();
        askAndAnswer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, pageView(activity, FragmentLight.class, R.id.fake_layout).getVisibility());
        assertEquals(activity.getString(R.string.camere_permission_denied), ShadowToast.getTextOfLatestToast());

        // The settings dialog is an appcompat AlertDialog, so it is found through ShadowDialog
        // rather than getLatestAlertDialog.
        android.support.v7.app.AlertDialog settings = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Clears the activities started earlier, so the next one read is the one the settings
        // button starts.
        shadowOf(activity).clearNextStartedActivities();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data URI names this package, so the settings screen opens on this app's details.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }

    @Test
    public void compassActivityAsksAndGrantingHidesItsOverlay() {
        // No grantCamera here, so the screen starts without the permission.
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        View overlay = activity.findViewById(R.id.fake_btn);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        askAndAnswer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.GONE, overlay.getVisibility());
        // isShown is true only when the button and all its parents are visible.
        assertTrue(activity.findViewById(R.id.btn_toggle_light).isShown());
    }

    @Test
    public void afterAnEarlierDenialCompassAsksAtOnceAndDenyingAgainOpensNoSettingsDialog() {
        // With a rationale flagged, the activity skips its explanation dialog and makes the
        // request straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.camere_permission_denied), ShadowToast.getTextOfLatestToast());
        // A denial in this case adds no settings dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
