/*
 * Builds and shows a consent-update dialog with the app's icon and name, a text whose marked
 * phrases become links to the privacy policy and EULA, and an accept button. showDialog wires the
 * accept click and key handling to two private handlers. Those handlers log events, record
 * acceptance in preferences, notify the caller's listener and then dismiss the dialog. The dialog
 * cannot be cancelled by touching outside it, and back handling goes through the listener.
 */
package com.calldorado.optin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.calldorado.optin.model.LinkifyModel;

public class ThirdPartyConsentDialog {

    private static final String logTag = ThirdPartyConsentDialog.class.getSimpleName();

    /**
     * Callbacks fired just before the dialog dismisses itself: onAccepted after the accepted flag
     * is stored, onBackPressed after the back event is logged.
     */
    public interface ThirdPartyUpdateListener {

        void onBackPressed();
        void onAccepted();
    }

    /**
     * Each call builds a new dialog and writes flow_key again; the dialog is already showing when
     * it is returned.
     */
    public static Dialog showDialog(@NonNull Context context, @NonNull ThirdPartyUpdateListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated with a null parent, so the root layout params from the XML are ignored and the
        // window size set below decides the width instead.
        @SuppressLint("InflateParams") final View dialogView = factory.inflate(R.layout.f, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
	    // getWindow can return null, so the full width and centring are only applied when a window
	    // exists; the height then wraps the content.
	    if( dialog.getWindow() != null ) {
		    dialog.getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		    dialog.getWindow().setGravity( Gravity.CENTER );
	    }

        Button acceptUpdateBtn = dialog.findViewById(R.id.n0);
        TextView appName = dialog.findViewById(R.id.o0);
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);

        // With regex mode on, each LinkifyModel string is compiled as a raw regular expression,
        // and only its first match in the text becomes a link. The second and third models both
        // point at the EULA URL and log the same event.
        SpannableStringBuilder builder = Utils.linkifyModels(context, null, context.getString(R.string.e),true,
                new LinkifyModel(context.getString(R.string.B), preferencesManager.getPrivacyPolicyUrl(), "optin_more_info_privacy"),
                new LinkifyModel(context.getString(R.string.t), preferencesManager.getEulaUrl(), "optin_more_info_eula"),
                new LinkifyModel(context.getString(R.string.u), preferencesManager.getEulaUrl(), "optin_more_info_eula"));


        TextView clickableMoreInfo = dialog.findViewById(R.id.p0);
        clickableMoreInfo.setText(builder);
        clickableMoreInfo.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView logo = dialog.findViewById(R.id.q0);
        // If the package lookup fails, the image view keeps whatever drawable the layout gives it.
        try {
            logo.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appName.setText(Utils.getAppName(context));

        Log.d(logTag, "showDialog: ");


        // Clears the first-shown flag on the first display; later calls find it false and do
        // nothing here.
        if(preferencesManager.isConsentDialogUpdateShownFirst()) {
            preferencesManager.setConsentDialogUpdateShownFirst(false);

        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // flow_key is set to 1 as soon as the dialog is built, before the user makes any choice.
        sp.edit().putInt("flow_key", 1).apply();


		// Both handlers get the same dialog instance so they can dismiss it themselves.
		acceptUpdateBtn.setOnClickListener(v1 -> onAcceptClicked(preferencesManager, context, sp, listener, dialog, v1));
        dialog.setOnKeyListener((dialog1, keyCode, event) -> onDialogKey(context, listener, dialog, dialog1, keyCode, event));

        dialog.show();
        return dialog;
    }

	private static void onAcceptClicked( PreferencesManager preferencesManager, @NonNull Context context, SharedPreferences sp, @NonNull ThirdPartyUpdateListener listener, Dialog dialog, View v1 ) {
		/* log the first acceptance only once */
		if( !preferencesManager.isConsentDialogUpdateAcceptedFirst() && !preferencesManager.consumeFlag( "optin_consent_dialog_update_accepted_first" ) ) {
			OptinLogger.logEvent( context, "optin_consent_dialog_update_accepted_first" );
		}
		// Set on every accept, so any later accept skips the first-acceptance branch above.
		preferencesManager.setConsentDialogUpdateAcceptedFirst( true );


		OptinLogger.logEvent(
				context,
				"optin_consent_dialog_update_accepted" );


		// SharedPreferences apply updates the in-memory values at once, so the listener called
		// next can already read accepted_key as true.
		sp.edit().putBoolean( "accepted_key", true ).apply();
		listener.onAccepted();

		dialog.dismiss();
	}


	/**
	 * Back logs an event, calls the listener and dismisses directly rather than cancelling.
	 */
	private static boolean onDialogKey( @NonNull Context context, @NonNull ThirdPartyUpdateListener listener, Dialog dialog, DialogInterface dialog1, int keyCode, KeyEvent event ) {
        if( keyCode == KeyEvent.KEYCODE_BACK){
            OptinLogger.logEvent( context, "optin_consent_dialog_update_back");
            listener.onBackPressed();
            dialog.dismiss();
        }

        // Returning true consumes every key event, back or not, so the dialog's own back-cancel
        // handling never runs.
        return true;
    }

}
