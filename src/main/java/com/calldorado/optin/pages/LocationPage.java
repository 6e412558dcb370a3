/*
 * Runs the location permission step of the opt-in flow. The page shows themed texts, turns a
 * marked span of the body into a privacy policy link and requests location when the button is
 * clicked. The request uses code 2802. onRequestPermissionsResult logs stats for each answered
 * permission, stores whether coarse access was given, and then asks OptinActivity for the next
 * page through goNext. On Android 11 and later, once coarse is granted, background location is
 * asked for in a second request with the same code, and the page waits for that answer.
 * preferencesManager and prefs are set only in onLayoutReady, so later handlers rely on the layout
 * having been readied with an activity attached.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.OptinLogger;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;
import com.calldorado.optin.model.LinkifyModel;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationPage extends BasePage {
	public static final String locationTag = LocationPage.class.getSimpleName();
	/**
	 * Stays empty unless parseLinkText finds a pair of ### markers in the body text.
	 */
	private String linkText = "";
	/**
	 * Set only from onLinkClicked, when the clicked value equals linkText.
	 */
	private boolean permissionRequested;
	private PageGenericBinding binding;
	private PreferencesManager preferencesManager;
	private SharedPreferences prefs;
	/**
	 * Filled in onCreate from the "bundle_extra_permissions" argument, and an empty list
	 * otherwise.
	 */
	private ArrayList<OptinPermission> extraPermissions = new ArrayList<>();

	/**
	 * Takes the text between the first two ### markers of the location body. For "Read ###our
	 * policy### now", the first substring gives "our policy### now" and the second cuts it to "our
	 * policy". With no marker, or only one, linkText keeps its previous value.
	 */
	private void parseLinkText() {
		String fulltext = preferencesManager.getLocationPermissionBodyText();
		if (fulltext.indexOf("###") != -1) {
			fulltext = fulltext.substring(fulltext.indexOf("###") + 3);
			if (fulltext.indexOf("###") != -1) {
				fulltext = fulltext.substring(0, fulltext.indexOf("###"));
				this.linkText = fulltext;
			}
		}
	}

	private void onCtaClick(View view) {
		requestLocationPermissions();
	}

	/**
	 * Marks the permission as requested only when the clicked value matches linkText exactly.
	 */
	private void onLinkClicked(String url) {
		if (url.equals(linkText)) {
			setPermissionRequested(true);
		}
	}

	/**
	 * Asks the activity to move on to the next page
	 *
	 * @param animation only logged
	 */
	private void goNext(boolean animation) {
		Log.d(locationTag, "moveNext() animate = " + animation);
		moveNextRequested = true;
		getOptinActivity().showNextPage();
	}

	/**
	 * Extra permissions travel in the arguments Bundle, so they survive fragment recreation and
	 * are read back in onCreate.
	 */
	public static LocationPage newInstance(ArrayList<OptinPermission> extraPermissions) {
		Bundle args = new Bundle();
		args.putParcelableArrayList("bundle_extra_permissions", extraPermissions);
		LocationPage fragment = new LocationPage();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Requests coarse location permission, plus fine location unless the preferences ask for coarse only.
	 * On Android 10 background location is requested as well when it is declared in the manifest.
	 */
	private void requestLocationPermissions() {

		// Callback for UI
		getPreferencesManager().setLocationRequested(true);
		// The static callback is optional; the host hears of the location request only when one is
		// registered.
		if (OptinApi.callback != null) {
			OptinApi.callback.onPermissionRequested(OptinCallback.Screens.LOCATION_SCREEN);
		}

		// Inherited flag; it is cleared again at the top of onRequestPermissionsResult.
		awaitingPermission = true;

		ArrayList<String> permissions = new ArrayList<>();
		// The combined request that includes background location is built only on Android 10 (API
		// 29). From Android 11, background location has to be asked for on its own after
		// foreground access, which onRequestPermissionsResult does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
				Utils.hasRequestedPermission(getOptinActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {

			// Coarse-only mode drops ACCESS_FINE_LOCATION from whichever list is built; coarse
			// location is included in every case.
			if (!preferencesManager.isCoarseLocationOnly()) {
				permissions = new ArrayList(Arrays.asList(
						android.Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						android.Manifest.permission.ACCESS_BACKGROUND_LOCATION));
			} else {
				permissions = new ArrayList(Arrays.asList(
						android.Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_BACKGROUND_LOCATION));
			}
		} else {
			if (!preferencesManager.isCoarseLocationOnly()) {
				permissions = new ArrayList(Arrays.asList(
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION));
			} else {
				permissions = new ArrayList(Arrays.asList(
						Manifest.permission.ACCESS_COARSE_LOCATION));
			}

		}

		// Marks the location result as not yet handled before the dialog opens.
		getPreferencesManager().setLocationResultHandled(false);
		// Code 2802 is the one onRequestPermissionsResult checks. The answer arrives
		// asynchronously, so the code below runs while the dialog is still shown.
		requestPermissions(permissions.toArray(new String[0]), 2802);

		// The first-CTA stat is sent in the first flow or when the prompt key still allows it, and
		// the key is then marked viewed.
		if (isFirstFlow() || Utils.shouldShowPromptFor("cta_location_first", getOptinActivity())) {
			getOptinActivity().sendFirstStat("optin_cta_location_first");
			preferencesManager.markScreenViewed("cta_location_first");
		}

		sendStat("optin_notification_location_requested");


		// Checked straight after the request is issued, so this reflects the state before the user
		// answers; the event is logged only while coarse access is still denied.
		if (ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
			OptinLogger.logEvent(getOptinActivity(), "optin_permission_location_requested");
		}
		// prefs is assigned in onLayoutReady, the same place the click listener is attached, so it
		// is set whenever this runs.
		prefs.edit().putBoolean("accepted_key", true).apply();
	}

	private void setThemeImage() {
		binding.optinThemeImage.setImageResource(R.drawable.ic_optin_location);
	}

	private void linkifyPartners() {
		// The ### marker and the privacy policy URL go to Utils.linkifyModels, which works on the
		// body text already in the view; bindTexts must therefore have run first.
		LinkifyModel linkifyModel = new LinkifyModel("###", PreferencesManager.getInstance(getContext()).getPrivacyPolicyUrl(), null);
		Utils.LinkifyClickCallback linkifyClickCallback = this::onLinkClicked;
		SpannableStringBuilder spannableText = Utils.linkifyModels(getOptinActivity(), linkifyClickCallback, binding.optinThemeBodyContent.getText().toString(), false, linkifyModel);
		binding.optinThemeBodyContent.setText(spannableText);
		// LinkMovementMethod lets the clickable spans in the body receive taps.
		binding.optinThemeBodyContent.setMovementMethod(LinkMovementMethod.getInstance());

		Log.d(locationTag, "setPartnersLink: success");
	}

	private void bindTexts() {
		binding.optinThemeBodyTitle.setText(getString(R.string.optin_location_title));
		binding.optinThemeCtaBtn.setText(getString(R.string.optin_location_cta));
		// The location body goes in as plain text so that linkifyPartners can read it back from
		// the view.
		binding.optinThemeBodyContent.setText(preferencesManager.getLocationPermissionBodyText());
		binding.incHeaderTv.setText(preferencesManager.getHeaderTextLocation());
	}

	private void setContentVisibility(int visibility) {
		// Only the image's visibility is changed.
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
		// Without an attached activity nothing is set up, including preferencesManager and prefs,
		// which the later handlers read.
		if (getOptinActivity() != null) {
			Log.d(locationTag, "layoutReady: ");
			OptinLogger.logEvent(getOptinActivity(), "optin_screen_location_shown");
			sendStat("optin_notification_location_shown");
			sendFirstStat("optin_notification_location_shown_first");
			preferencesManager = PreferencesManager.getInstance(getContext());
			// Logged on Android 10 and later when PreferencesManager reports a one-time location
			// grant.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && preferencesManager.isLocationAllowedOnce()) {
				OptinLogger.logEvent(getOptinActivity(), "optin_permission_location_allowonce");
			}
			prefs = PreferenceManager.getDefaultSharedPreferences(getOptinActivity());
			// Resets flow_key to 0 in the default shared preferences each time the page is laid
			// out.
			prefs.edit().putInt("flow_key", 0).apply();
			binding.optinThemeCtaBtn.setOnClickListener(this::onCtaClick);
			getPreferencesManager().setLocationScreenShown(true);

			// The order below matters. bindTexts puts the body in the view, applyTheme sets the
			// title, button and header, linkifyPartners rewrites the body with the link, and
			// parseLinkText reads the marked span for onLinkClicked.
			setContentVisibility(View.VISIBLE);
			bindTexts();
			setThemeImage();
			applyTheme();
			linkifyPartners();
			parseLinkText();

		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.page_generic;
	}

	@Override
	public boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> extraPermissions) {
		// Delegates to LocationPageHelper.shouldShowLocationPage with the list given by the
		// caller, not with the extraPermissions field.
		return LocationPageHelper.shouldShowLocationPage(activity, extraPermissions);
	}

	public boolean isPermissionRequested() {
		return permissionRequested;
	}

	public void setPermissionRequested(boolean permissionRequested) {
		this.permissionRequested = permissionRequested;
	}

	/**
	 * Needs preferencesManager from onLayoutReady and at least one header colour. The body text is
	 * left untouched, so the link built afterwards stays.
	 */
	public void applyTheme() {
		binding.incHeaderTv.setTextColor(preferencesManager.getHeaderColors().get(0));
		int themeTextColor = preferencesManager.getBodyTextColorMain();
		binding.optinThemeBodyTitle.setTextColor(themeTextColor);
		binding.optinThemeBodyContent.setTextColor(themeTextColor);
		binding.optinThemeCtaBtn.setTextColor(preferencesManager.getCtaTextColor());
		binding.optinThemeBodyTitle.setText(preferencesManager.getLocationPermissionTitleText());
		binding.optinThemeCtaBtn.setText(preferencesManager.getCtaButtonLocationText());
		binding.incHeaderTv.setText(preferencesManager.getHeaderTextLocation());

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(locationTag, "onActivityResult: ");
		// Request code 59731 ends the whole opt-in with ActivityFinishingSource.BY_PAGE; any other
		// code is only logged.
		if (requestCode == 59731) {
			Log.d(locationTag, "requestCode for Autostart = 59731");
			getOptinActivity().finishOptin(OptinActivity.ActivityFinishingSource.BY_PAGE, -1, locationTag);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// From Android 13 (TIRAMISU) the typed getParcelableArrayList overload is used, and
			// the untyped one before that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				extraPermissions = getArguments().getParcelableArrayList("bundle_extra_permissions", OptinPermission.class);
			} else {
				extraPermissions = getArguments().getParcelableArrayList("bundle_extra_permissions");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the location CTA key viewed on every pause, whether or not the button was clicked.
		preferencesManager.markScreenViewed("cta_location_first");
	}

	/**
	 * Callback received as a result of the location permission request.
	 *
	 * @param requestCode  The request code of the permission request
	 * @param permissions  The requested permissions
	 * @param grantResults {@link PackageManager#PERMISSION_DENIED} or {@link PackageManager#PERMISSION_GRANTED}
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Cleared before the null-activity return, so the page stops waiting even when it cannot
		// react.
		awaitingPermission = false;

		if (getOptinActivity() == null) {
			return;
		}

		if (requestCode == 2802) {
			// Only background and coarse entries are acted on, so ACCESS_FINE_LOCATION falls
			// through both branches. Each entry is rechecked with checkSelfPermission rather than
			// read from grantResults.
			for (String permission : permissions) {

				// Reached on Android 10 from the combined request, and on Android 11 and later
				// from the follow-up background request below.
				if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {

					if (ContextCompat.checkSelfPermission(getOptinActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
						OptinLogger.logEvent(getOptinActivity(), "optin_permission_background_accepted");
						sendStat("optin_permission_background_accepted");
						sendFirstStat("optin_permission_background_accepted_first");
						OptinLogger.logEvent(getOptinActivity(), "optin_permission_location_allthetime");
						if (isFirstFlow() || Utils.shouldShowPromptFor("background_location_screen_viewed", getOptinActivity())) {
							Log.d(locationTag, "onRequestPermissionsResult: location first");
							getOptinActivity().sendFirstStat("optin_permission_background_accepted_first");
							getOptinActivity().sendFirebaseEvent("optin_permission_background_accepted_first");

						}

					} else {
						//only while using
						OptinLogger.logEvent(getOptinActivity(), "optin_permission_location_onlywhileusing");
						preferencesManager.markScreenViewed("background_location_screen_viewed");

					}

				} else if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission)) {

					if (ContextCompat.checkSelfPermission(getOptinActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
						// The given flag is stored only on Android 10 and later, and only while a
						// Context is attached.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							if (getContext() != null) {
								preferencesManager.setLocationPermissionGiven(true);

							}
						}
						Log.d(locationTag, "onRequestPermissionsResult: StatConstants.optin_web_location_accept");
						OptinLogger.logEvent(getOptinActivity(), "optin_permission_location_accepted");
						Utils.sendFirebaseEvent(getOptinActivity(), "cdo_location_accepted", "location permission accepted in optin");

						// The status sent is 0 for a grant, 1 for a denial with rationale and 2
						// for never ask again.
						sendPermissionStat(Manifest.permission.ACCESS_COARSE_LOCATION, 0);

						sendStat("optin_notification_location_accepted");
						sendFirstStat("optin_notification_location_accepted_first");

						if (isFirstFlow() || Utils.shouldShowPromptFor("coarse_location_screen_viewed", getOptinActivity())) {
							Log.d(locationTag, "onRequestPermissionsResult: StatConstants.first_location_accept");
							getOptinActivity().sendFirstStat("optin_permission_location_accepted_first");
							getOptinActivity().sendFirebaseEvent("optin_permission_location_accepted_first");
						}


						// On Android 11 and later, when the app declares background location and
						// does not hold it yet, a second request for it alone goes out with code
						// 2802. The method then returns early, so goNext and the coarse key wait
						// for that second result.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Utils.hasRequestedPermission(getOptinActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)
						) {
							if (ContextCompat.checkSelfPermission(getOptinActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
									PackageManager.PERMISSION_GRANTED) {
								requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2802);
								return;
							}
						}
						preferencesManager.markScreenViewed("coarse_location_screen_viewed");

					} else {
						// A denial clears the given flag on Android 10 and later.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
							preferencesManager.setLocationPermissionGiven(false);
						}
						Log.d(locationTag, "onRequestPermissionsResult: StatConstants.optin_web_location_deny");
						// A true rationale means the user denied but can still be asked. False
						// after a denial means never ask again was chosen, or the system blocks
						// further prompts.
						if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
							OptinLogger.logEvent(getOptinActivity(), "optin_permission_location_denied");
							sendStat("optin_notification_location_denied");
							sendPermissionStat(Manifest.permission.ACCESS_COARSE_LOCATION, 1);
							// The dismissal key is "LocationPage_" plus the permission string, and
							// setBackHandled(true) is called only on this path.
							getPreferencesManager().setUserDismissed(LocationPage.class.getSimpleName() + "_" + Manifest.permission.ACCESS_COARSE_LOCATION);
							getOptinActivity().setBackHandled(true);
						} else {

							OptinLogger.logEvent(getOptinActivity(), "optin_permission_location_neverask");
							sendStat("optin_notification_location_neverask");
							sendPermissionStat(Manifest.permission.ACCESS_COARSE_LOCATION, 2);

						}
						// Both keys are marked viewed on a coarse denial, even when background
						// location was never part of the request.
						preferencesManager.markScreenViewed("background_location_screen_viewed");
						preferencesManager.markScreenViewed("coarse_location_screen_viewed");
					}
				}
			}

		} else {
			// An unknown request code is only logged; goNext still runs after it.
			Log.e(locationTag, "How did you end up here!?");
		}
		// Reached after every result except the early return for the follow-up background request,
		// so the flow moves on whether access was granted or denied.
		goNext(true);
	}

	@Override
	public boolean onBackPressed() {
		// Back returns false without moving on or hiding anything.
		return false;
	}

	@Override
	public String getPageTag() {
		return locationTag;
	}

}
