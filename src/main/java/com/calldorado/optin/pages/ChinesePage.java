/*
 * Fills the generic page layout with texts from PreferencesManager. The button marks the page
 * done, sets moveNextRequested and opens the maker's screen through the activity with request code
 * 59731. When no screen resolves, it goes straight to the next page.
 */
package com.calldorado.optin.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinLogger;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.databinding.PageGenericBinding;

import java.util.ArrayList;

/**
 * OEM page: opens the maker's auto-start settings; OptinActivity finishes the flow on return.
 */
public class ChinesePage extends BasePage {

    public static final String TAG = ChinesePage.class.getSimpleName();
    private PageGenericBinding binding;

    public static ChinesePage newInstance() {
        ChinesePage fragment = new ChinesePage();
        // An empty arguments bundle, since the page takes no parameters.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void setBinding(Object binding) {
        // Only a PageGenericBinding is kept; any other object leaves the field null.
        if (binding instanceof PageGenericBinding) {
            this.binding = (PageGenericBinding) binding;
        }
    }

    @Override
    protected void onLayoutReady(View view) {
        PreferencesManager preferences = getPreferencesManager();
        OptinLogger.logEvent(getOptinActivity(), "optin_screen_chinese_shown");
        binding.incHeaderTv.setText(preferences.getHeaderTextChinese());
        binding.optinThemeBodyTitle.setText(preferences.getChinesePermissionTitleText());
        binding.optinThemeBodyContent.setText(R.string.optin_chinese_body);
        binding.optinThemeCtaBtn.setText(preferences.getCtaButtonChineseText());
        binding.optinThemeImage.setImageResource(R.drawable.ic_optin_phone);
        binding.optinThemeCtaBtn.setOnClickListener(v -> openAutostartSettings());
    }

    private void openAutostartSettings() {
        OptinLogger.logEvent(getOptinActivity(), "optin_cta_chinese");
        // Saved before leaving, so shouldShow returns false on the next run even if the user backs
        // out of the settings screen.
        getPreferencesManager().setBooleanPref(ChinesePageHelper.PAGE_DONE, true);
        moveNextRequested = true;
        Intent intent = ChinesePageHelper.getAutostartIntent(getOptinActivity());
        if (intent != null) {
            // Started on the activity rather than the fragment, so OptinActivity receives the
            // result and this page does not.
            getOptinActivity().startActivityForResult(intent, 59731);
        } else {
            getOptinActivity().showNextPage();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_generic;
    }

    @Override
    public boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> permissions) {
        return ChinesePageHelper.shouldShowPage(activity);
    }

    @Override
    public boolean onBackPressed() {
        // The back press is not consumed, so the host handles it.
        return false;
    }

    @Override
    public String getPageTag() {
        return TAG;
    }
}
