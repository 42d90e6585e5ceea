/*
 * Static builders for the settings screen's dialogs, each shown at once on the given activity.
 * Help and policy only show resource text with an OK button. The permissions and payment dialogs
 * each start one activity from their positive button: this app's page in the system settings, or
 * WebActivity on the subscription page. Cancel just closes them.
 */
package com.welrilix.blu.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welrilix.blu.R;
import com.welrilix.blu.WebActivity;

/**
 * The settings screen's dialogs. None of them marks anybody paid: an account is paid only when
 * its account app reports so.
 */
public class Dialog {

    /**
     * Passed as the "payment link" extra, which WebActivity loads.
     */
    public static final String PAYMENT_LINK = "http://www.app.vendor.example/index.php/subscription";

    public static void showHelp(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.help_title)
                .content(R.string.help_content)
                .positiveText(R.string.ok)
                .show();
    }

    public static void showPolicy(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.privacy_policy_title)
                .content(R.string.privacy_policy_content)
                .positiveText(R.string.ok)
                .show();
    }

    /**
     * Explains the permissions and opens the app's page in the system settings, where they are
     * granted.
     */
    public static void showGrantPermissionsDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.permissions_title)
                .content(R.string.permissions_content)
                .positiveText("SETTINGS")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The "package:" URI names this app, so the settings open on its own
                        // details page rather than on the app list.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())));
                    }
                })
                .show();
    }

    /**
     * Explains the subscription and opens the payment page in WebActivity.
     */
    public static void showPaymentDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.subscription_title)
                .content(R.string.subscription_content)
                .positiveText("SUBSCRIBE")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        // These extra keys must match the ones WebActivity reads, or it gets null
                        // for them.
                        intent.putExtra("payment link", PAYMENT_LINK);
                        intent.putExtra("page title", "Subscription");
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
