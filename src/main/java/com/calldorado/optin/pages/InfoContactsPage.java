/*
 * Shows an informational contacts page on the generic page layout, with one button that only moves
 * on and asks for no permission. Once the binding is set, onLayoutReady wires the button and fills
 * texts and image, then applyTheme overwrites colours and texts with values from
 * PreferencesManager. The button and Back both go through goNext, which hides the content,
 * notifies the communicator when one is set and hands the page to OptinActivity.onInfoPageDone.
 */
package com.calldorado.optin.pages;

import android.os.Bundle;
import android.view.View;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;

import java.util.ArrayList;

public class InfoContactsPage extends BaseInfoPage {
    public static final String infoContactsTag = InfoContactsPage.class.getSimpleName();
    private PageGenericBinding binding;

    private void onCtaClick(View view) {
        goNext();
    }

    /**
     * Arguments stay empty; the static factory keeps the no-argument constructor and Bundle form
     * that the framework needs to recreate the fragment.
     */
    public static InfoContactsPage newInstance() {
        Bundle args = new Bundle();
        InfoContactsPage fragment = new InfoContactsPage();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the page content and hands this page back to the activity
     */
    private void goNext() {
        // Hide the layout
        setContentVisibility(View.INVISIBLE);

        // The inherited communicator may be unset; the change notice is then skipped but the page
        // is still handed back.
        if (communicator != null) {
            communicator.notifyPagesChanged();
        }
        getOptinActivity().onInfoPageDone(this);
    }

    private void setThemeImage() {
        binding.optinThemeImage.setImageResource(R.drawable.ic_optin_contacts);
    }


    private void bindTexts() {
        Utils.setHtmlText(binding.optinThemeBodyContent, getString(R.string.optin_contacts_body));
        binding.optinThemeBodyTitle.setText(getString(R.string.optin_contacts_title));
        binding.incHeaderTv.setText(PreferencesManager.getInstance(getContext()).getHeaderTextContacts());
    }

    private void setContentVisibility(int visibility) {
        binding.optinThemeImage.setVisibility(visibility);
        binding.optinThemeCtaBtn.setVisibility(visibility);
        binding.optinThemeBodyContent.setVisibility(visibility);
        binding.optinThemeBodyTitle.setVisibility(visibility);
    }

    @Override
    protected void setBinding(Object view) {
        // Any other binding type is ignored and leaves binding unset, yet every later method reads
        // binding without a check.
        if (view instanceof PageGenericBinding) {
            binding = (PageGenericBinding) view;
        }
    }

    @Override
    protected void onLayoutReady(View view) {
        binding.optinThemeCtaBtn.setOnClickListener(this::onCtaClick);
        // The header is written three times: here from getHeaderText, then in bindTexts, then in
        // applyTheme. The last write, the preferences' contacts header, is what shows.
        binding.incHeaderTv.setText(getHeaderText());

        contentReady = true;
        bindTexts();
        setThemeImage();
        // Runs after bindTexts, so the title, body and button texts from PreferencesManager
        // replace the resource strings.
        applyTheme();

        setContentVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_generic;
    }

    @Override
    public boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> list) {
        return true;
    }

    public void applyTheme() {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(getContext());
        // Takes the first header colour, so the list from PreferencesManager must hold at least
        // one entry.
        binding.incHeaderTv.setTextColor(preferencesManager.getHeaderColors().get(0));
        int themeTextColor = preferencesManager.getBodyTextColorMain();
        binding.optinThemeBodyTitle.setTextColor(themeTextColor);
        binding.optinThemeBodyContent.setTextColor(themeTextColor);
        binding.optinThemeCtaBtn.setTextColor(preferencesManager.getCtaTextColor());
        binding.optinThemeBodyTitle.setText(preferencesManager.getContactsPermissionTitleText());
        Utils.setHtmlText(binding.optinThemeBodyContent, preferencesManager.getContactsPermissionBodyText());
        binding.optinThemeCtaBtn.setText(preferencesManager.getCtaButtonContactsText());
        binding.incHeaderTv.setText(preferencesManager.getHeaderTextContacts());

    }

    @Override
    public boolean onBackPressed() {
        // Back acts like the button: the page is hidden and handed back before false is returned.
        goNext();
        return false;
    }

    @Override
    public String getPageTag() {
        return infoContactsTag;
    }

}
