/*
 * Shows an informational phone page on the generic layout, with one button that only advances and
 * requests no permission. onLayoutReady wires the button and fills texts and image, then
 * applyTheme replaces colours and texts with those from PreferencesManager. The button and Back
 * both call goNext, which hides the image, notifies the communicator if one is set and passes the
 * page to OptinActivity.onInfoPageDone.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;

import java.util.ArrayList;

public class InfoPhonePage extends BaseInfoPage {
    public static final String infoPhoneTag = InfoPhonePage.class.getSimpleName();
    private PageGenericBinding binding;

    private void onCtaClick(View view) {
        goNext();
    }

    /**
     * Arguments stay empty; the static factory keeps the no-argument constructor that the
     * framework needs to recreate the fragment.
     */
    public static InfoPhonePage newInstance() {
        Bundle args = new Bundle();
        InfoPhonePage fragment = new InfoPhonePage();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Hides the page content and hands this page back to the activity
     */
    private void goNext() {
        // Hide the layout
        setContentVisibility(View.INVISIBLE);

        // The inherited communicator may be unset; then only the hand-back to the activity
        // happens.
        if (communicator != null) {
            communicator.notifyPagesChanged();
        }
        getOptinActivity().onInfoPageDone(this);
    }

    private void setThemeImage() {
        binding.optinThemeImage.setImageResource(R.drawable.ic_optin_phone);
    }



    private void bindTexts() {
        binding.optinThemeBodyTitle.setText(getString(R.string.optin_phone_title));
        // The body is set as plain text here; applyTheme later replaces it through
        // Utils.setHtmlText with the preference body.
        binding.optinThemeBodyContent.setText(getString(R.string.optin_phone_body));
        binding.incHeaderTv.setText(PreferencesManager.getInstance(getContext()).getHeaderTextPhone());
    }

    /**
     * Only the image's visibility changes; the title, body and button keep their state when the
     * page is hidden.
     */
    private void setContentVisibility(int visibility) {
        binding.optinThemeImage.setVisibility(visibility);
    }

    @Override
    protected void setBinding(Object view) {
        if (view instanceof PageGenericBinding) {
            binding = (PageGenericBinding) view;
        }
    }

    @Override
    protected void onLayoutReady(View view) {
        Log.d(infoPhoneTag, "layoutReady: ");

        binding.optinThemeCtaBtn.setOnClickListener(this::onCtaClick);

        if (Utils.hasRequestedPermission(getOptinActivity(), Manifest.permission.READ_CALL_LOG)) {
            binding.optinThemeBodyTitle.setText(getString(R.string.optin_phone_title_call_log));
        }
        bindTexts();
        setThemeImage();
        // Called after bindTexts, so the title, body, button and header from PreferencesManager
        // are what remain on screen.
        applyTheme();

        setContentVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_generic;
    }

    @Override
    public boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> list) {
        // The page is offered in every case, whatever the activity or permission list.
        return true;
    }

    public void applyTheme() {
        PreferencesManager mPreferencesManager = PreferencesManager.getInstance(getContext());
        // Uses the first header colour, so that list from PreferencesManager must not be empty.
        binding.incHeaderTv.setTextColor(mPreferencesManager.getHeaderColors().get(0));
        int themeTextColor = mPreferencesManager.getBodyTextColorMain();
        binding.optinThemeBodyTitle.setTextColor(themeTextColor);
        binding.optinThemeBodyContent.setTextColor(themeTextColor);
        binding.optinThemeCtaBtn.setTextColor(mPreferencesManager.getCtaTextColor());
        binding.optinThemeBodyTitle.setText(mPreferencesManager.getPhonePermissionTitleText());
        Utils.setHtmlText(binding.optinThemeBodyContent, mPreferencesManager.getPhonePermissionBodyText());
        binding.optinThemeCtaBtn.setText(mPreferencesManager.getCtaButtonPhoneText());
        binding.incHeaderTv.setText(mPreferencesManager.getHeaderTextPhone());
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled like the button click, and then false is returned.
        goNext();
        return false;
    }

    @Override
    public String getPageTag() {
        return infoPhoneTag;
    }

}
