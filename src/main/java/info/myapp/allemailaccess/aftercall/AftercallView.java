/*
 * Builds the after-call screen's custom content, made of two cards. One card opens the contacts
 * app or the saved contact for the call's number. The other copies the call's phone number to the
 * clipboard and opens a dialog of email providers. getRootView inflates the layout and caches both
 * cards in fields, and only then wires their click handlers, so the handlers depend on that call
 * having run first. Each click reads the phone number through getCallData, and the provider list
 * is rebuilt from the full list or from ids saved in shared preferences.
 */
package info.myapp.allemailaccess.aftercall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.google.firebase.analytics.FirebaseAnalytics;

import info.myapp.allemailaccess.R;
import info.myapp.allemailaccess.utilities.EmailProvider;
import info.myapp.allemailaccess.utilities.ProvidersKt;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AftercallView extends CalldoradoCustomView {

    /**
     * Kept for resources, shared preferences, system services and analytics in both click
     * handlers.
     */
    private final Context context;
    private CardView addEmailConstraintLayout;
    private CardView sendNumberConstraintLayout;

    /**
     * Each flag lets its card's analytics event fire once per view instance, however many times
     * the card is clicked.
     */
    private boolean addEmailPressed = false;
    private boolean sendNumberPressed = false;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    public AftercallView(final Context context) {
        super(context);
        this.context = context;
    }

    /**
     * True for null, empty, or 128-or-more-character input; a 12-character number returns false
     * and a 128-character one returns true.
     */
    private boolean isIncorrectLength(String phoneNumber) {
        Log.d(TAG, "phonenumber = " + phoneNumber);
        return phoneNumber == null || TextUtils.isEmpty(phoneNumber) || phoneNumber.length() >= 128;
    }

    private void setClickListeners() {
        addEmailConstraintLayout.setOnClickListener(v -> {
            if (!addEmailPressed) {
                FirebaseAnalytics.getInstance(context).logEvent("Reengagement_clicked__add_email", null);
                addEmailPressed = true;
            }

            // Launch the Contacts Intent
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                // The context is not known to be an Activity, and starting an activity from a
                // non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (isIncorrectLength(getCallData(context).getPhone()) || ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                lookUpNumber(getCallData(context).getPhone());
            }
        });
        sendNumberConstraintLayout.setOnClickListener(v -> {
            if (!sendNumberPressed) {
                FirebaseAnalytics.getInstance(context).logEvent("Reengagement_clicked_send_phone", null);
                sendNumberPressed = true;
            }

            // Show Dialog
            ArrayList<EmailProvider> emails = new ArrayList<>(ProvidersKt.getProviders());
            // When "selectedEmails" is stored, the full default list is replaced by the saved ids
            // in saved order, and ids with no matching provider are dropped; "3,1,9" gives
            // providers 3 and 1 when 9 is unknown. Each token must parse as an int or parseInt
            // throws.
            SharedPreferences sharedPref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
            String tempString = sharedPref.getString("selectedEmails", null);
            if (tempString != null) {
                emails.clear();
                StringTokenizer tokenizer = new StringTokenizer(tempString, ",");
                while (tokenizer.hasMoreElements()) {
                    EmailProvider provider = ProvidersKt.findProviderById(Integer.parseInt(tokenizer.nextElement().toString()));
                    if (provider != null)
                        emails.add(provider);
                }
            }


            myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            String text = getCallData(context).getPhone();
            // Both branches show a toast, and the dialog below opens either way, with or without a
            // copied number.
            if (text.isEmpty()) {
                Toast.makeText(getCalldoradoContext(), context.getString(R.string.phone_not_available), Toast.LENGTH_SHORT).show();
            } else {
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getCalldoradoContext(), context.getString(R.string.phone_copied_success), Toast.LENGTH_SHORT).show();
            }

            new ChooseEmailDialog(getCalldoradoContext(), emails).show();
        });
    }

    @Override
    public View getRootView() {

        // View.inflate with a non-null root attaches the layout and returns that root, so the cast
        // requires the linear view group to be a LinearLayout.
        final LinearLayout rootView = (LinearLayout) View.inflate(context, R.layout.cdo_emailer_aftercall_layout, getLinearViewGroup());

        // Configurable Views
        addEmailConstraintLayout = rootView.findViewById(R.id.addEmail);
        sendNumberConstraintLayout = rootView.findViewById(R.id.sendNumber);
        TextView string1 = rootView.findViewById(R.id.string1);
        TextView string2 = rootView.findViewById(R.id.string2);

        // Strings
        Log.d(TAG, "getRootView: string1 = " + context.getString(R.string.add_email));
        Log.d(TAG, "getRootView: string2 = " + context.getString(R.string.send_number_email));
        string1.setText(context.getString(R.string.add_email));
        string2.setText(context.getString(R.string.send_number_email));

        // Must follow the two findViewById calls above, because the listeners are set on those
        // fields.
        setClickListeners();


        return rootView;
    }

    /**
     * Shortcut function to look up a saved contact by its phone number
     *
     * @param number The number of the contact
     */
    public void lookUpNumber(String number) {
        // Uri.encode keeps characters such as "+" or spaces in the number from breaking the lookup
        // path.
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] columns = {ContactsContract.PhoneLookup._ID};
        Cursor c = context.getContentResolver().query(lookupUri, columns, null, null, null);

        // Only the first matching contact is opened; the cursor is closed in both branches.
        if (c != null && c.moveToNext()) {

            final Long id = c.getLong(0);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            c.close();
        } else {
            if (c != null) {
                c.close();
            }
            Toast.makeText(getCalldoradoContext(), context.getString(R.string.number_not_in_contacts), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldShow() {
        return isAftercall;
    }


}
