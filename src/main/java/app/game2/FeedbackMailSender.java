/*
 * Opens the system chooser for a mail app addressed to one fixed contact, with a subject that
 * embeds the caller's stateInfo and a chooser title read from the bundle. When no activity can
 * take the intent, the error is wrapped, passed to Locale2.reportException and logged, and the
 * call returns normally.
 */
package app.game2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.badlogic.gdx.utils.I18NBundle;

import locale.Locale2;

public final class FeedbackMailSender implements IdleState {
    public final Activity activity;
    public final Locale2 errorReporter;

    public FeedbackMailSender(Activity activity, Locale2 errorReporter) {
        this.activity = activity;
        this.errorReporter = errorReporter;
    }

    public final void sendFeedbackMail(I18NBundle local, String versionName, String stateInfo) {
        String contact = "contact@company.example";

        Log.d("AndroidMailSupport", "" + "Opening mail app to send to " + contact);
        Intent intent = new Intent( android.content.Intent.ACTION_SENDTO );

        // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle mail.
        intent.setData(Uri.parse("mailto:" + contact));
        intent.putExtra( android.content.Intent.EXTRA_EMAIL, contact );
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "FPack - 1.990-minApi19 - google - " + stateInfo + " - 2109");
        try {
            activity.startActivity(Intent.createChooser(intent, local.get("contact.mail")));
        } catch (ActivityNotFoundException e) {
            Locale2.reportException(new RuntimeException("Catched exception", e));
            Log.d("Email error:", "" + e.toString());
        }
    }
}
