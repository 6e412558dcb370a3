/*
 * Builds a dialog listing the given e-mail providers in a RecyclerView. Tapping a provider starts
 * DisplayWebViewActivity with that provider's URL and closes the dialog. The list is supplied by
 * the caller and shown as it is, through DialogRecyclerAdapter. The click lambda uses the dialog's
 * own context to build and start the intent.
 */
package info.myapp.allemailaccess.aftercall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.DisplayWebViewActivity;
import info.myapp.allemailaccess.R;
import info.myapp.allemailaccess.utilities.EmailProvider;

import java.util.ArrayList;

/**
 * Lists the user's e-mail providers after a call; the chosen one opens in the web view.
 */
public class ChooseEmailDialog extends Dialog {
    private final ArrayList<EmailProvider> providers;

    public ChooseEmailDialog(Context context, ArrayList<EmailProvider> providers) {
        super(context);
        this.providers = providers;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_email);
        RecyclerView list = findViewById(R.id.choose_email_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The lambda receives the tapped provider and its position, and only the provider is used.
        list.setAdapter(new DialogRecyclerAdapter(providers, (provider, position) -> {
            Intent intent = new Intent(getContext(), DisplayWebViewActivity.class);
            // The key "Url" must match DisplayWebViewActivity.EXTRA_URL, or the activity opens
            // blank.
            intent.putExtra("Url", provider.getUrl());
            // FLAG_ACTIVITY_NEW_TASK is needed because the dialog's context may not be an
            // Activity. Starting an activity from a non-Activity context without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            // The dialog closes after the launch, so the list does not stay under the page.
            dismiss();
        }));
    }
}
