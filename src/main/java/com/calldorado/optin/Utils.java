/*
 * Static helpers for the opt-in flow. They broadcast analytics events to receivers of the
 * custom_firebase_event action, post a reminder notification, derive consent and prompt decisions
 * from the PreferencesManager singleton, turn marked text into bold and clickable spans, and guess
 * the user's region from SIM, network, CDMA properties or locale plus timezone. The only state
 * held here is in static fields: the notification channel id and notification id are shared by
 * sendPermissionNotification, createNotificationChannel and isOptinNotificationShowing. The two
 * linkify methods build spans through createClickableSpan, whose click opens a URL through openUrl
 * and startBrowserIntent and may log an event.
 */
package com.calldorado.optin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.USLegislationMode;
import com.calldorado.optin.pages.ChinesePageHelper;
import com.calldorado.optin.pages.LocationPageHelper;
import com.calldorado.optin.pages.NotificationPageHelper;
import com.calldorado.optin.pages.OverlayPageHelper;
import com.calldorado.optin.pages.WelcomePageHelper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class Utils {

    private static final String logTag = Utils.class.getSimpleName();
    /**
     * Extra key put on the notification's broadcast intent; the field is public and not final, so
     * other code can change it.
     */
    public static String fromNotificationExtra = "from_notification";

    /**
     * Used both to create the channel and to build the notification, so the two always agree as
     * long as this value is not changed between those calls.
     */
    public static String notificationChannelId = "11443365";
    /**
     * A fixed id, so posting again replaces the earlier notification; isOptinNotificationShowing
     * looks for this same id.
     */
    public static int notificationId = 114234;


    /**
     * Receives the visible text of the link that was tapped, before the URL is opened.
     */
    public interface LinkifyClickCallback{
        void onLinkClicked(String stringClicked);
    }

    /**
     * This sends a Firebase event to whatever apps have a receiver registered for the event
     *
     * @param eventName The event name
     * @param fullText  The detailed text of the event (optionally used)
     */
    public static void sendFirebaseEvent(@NonNull final Context context, @Nullable final String eventName, @Nullable final String fullText) {
        try {
            Intent responseIntent = new Intent("custom_firebase_event");
            // This list is queried with flags 0, while hasFirebaseReceiver runs its own query with
            // different flags, so the receivers found may differ between the two queries.
            List<ResolveInfo> resolveInfo = context.getPackageManager().queryBroadcastReceivers(responseIntent, 0);

            if (hasFirebaseReceiver(context)) {
                Log.d(logTag, "sendFirebaseEventIfPossible()  eventName = " + eventName + ", fullText = " + fullText);
                // One Intent is reused: its component is reset each pass, so every resolved
                // receiver gets its own explicit broadcast carrying the same three extras.
                for (ResolveInfo info : resolveInfo) {
                    ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    responseIntent.putExtra("eventName", eventName);
                    responseIntent.putExtra("eventType", "firebase");
                    responseIntent.putExtra("fullText", fullText);
                    responseIntent.setComponent(comp);
                    context.sendBroadcast(responseIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts only once the stored interval has passed. The timestamp and from-notification flag are
     * stored and the shown event is logged before the POST_NOTIFICATIONS check, so a denied
     * permission still restarts the interval without showing anything.
     */
    public static void sendPermissionNotification(@NonNull final Context context) {
        Log.d(logTag, "sendPermissionNotificatioin");

        if(PreferencesManager.getInstance(context).isNotificationIntervalPast()) {
            Log.d(logTag, "sendPermissionNotificatioin: Time for sending notification");

            PreferencesManager.getInstance(context).setNotificationSentTimestamp(System.currentTimeMillis());

            createNotificationChannel(context);

            Intent intent = new Intent(context, OptinNotificationBroadcast.class);
            intent.putExtra(fromNotificationExtra, true);
            PreferencesManager.getInstance(context).setFromNotification(true);

            // Request code 0 with the same target class, so repeated calls yield a matching
            // PendingIntent rather than separate ones.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, notificationChannelId)
                    .setSmallIcon(R.drawable.h)
                    .setContentTitle(PreferencesManager.getInstance(context).getNotificationTitleText())
                    .setContentText(PreferencesManager.getInstance(context).getNotificationBodyText())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_DEFAULT);

            OptinLogger.logEvent(context, "optin_notification_shown");

            // notificationId allows you to update the notification later on.
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);


            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
                return;
            }
            notificationManager.notify(notificationId, notifBuilder.build());
        }
    }


    /**
     * True only when all five helper checks pass; && stops at the first failing check, so later
     * helpers are not called.
     */
    public static boolean areAllPagesDone(@NonNull Activity activity) {
        return WelcomePageHelper.allWelcomePermissionsGranted(activity) &&
                LocationPageHelper.hasLocationPermission(activity) &&
                OverlayPageHelper.hasOverlayPermission(activity) &&
                NotificationPageHelper.hasNotificationPermission(activity)
                && ChinesePageHelper.isPageDone(activity);
    }

    public static void setHtmlText(TextView textView, String text) {
        // Raw newlines are collapsed as whitespace by Html.fromHtml, so they are turned into break
        // tags first.
        String lineBreakText = text.replaceAll("\n", "<br></br>");
        @SuppressWarnings("deprecation") Spanned translatedSpanned =
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N ?
                        Html.fromHtml(lineBreakText, Html.FROM_HTML_MODE_COMPACT) :
                        Html.fromHtml(lineBreakText);

        textView.setText(translatedSpanned);
    }
    /**
     * Returns the consent id passed in the activity's intent, or 0 if there is none.
     */
    public static int getConsentId(@NonNull final OptinActivity activity) {
        Intent intent = activity.getIntent();

        // Falls back to 0 both when the intent is null and when the extra is absent.
        return intent != null ? intent.getIntExtra("bundle_extra_consent_id", 0) : 0;
    }

    public static boolean isConsentUpdatePending(@NonNull Context context) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        // True only when both the EULA and the privacy policy are stored as accepted.
        return preferencesManager.isEulaAccepted() && preferencesManager.isPpAccepted();
    }


    public static boolean isConsentRequired(@NonNull Context context) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(context);
        // True only on an opt-in count of exactly 1 and when the user is not marked as upgraded;
        // compare shouldShowPromptFor, which needs a count above 1.
        return preferencesManager.getOptinCount() == 1 && !preferencesManager.isUserUpgraded();
    }


    public static boolean hasConsentIdChanged(@NonNull final OptinActivity activity) {
        boolean hasChanged = false;
        // A null intent counts as unchanged. A missing extra reads as 0, so it counts as a change
        // unless the stored global id is also 0.
        if (activity.getIntent() != null) {
            PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);

            if (getConsentId(activity) != preferencesManager.getGlobalConsentId()) {
                hasChanged = true;
            }
        }

        return hasChanged;
    }


    public static void resetLocationFlag(@NonNull Context context) {
        // Clears the CPRA limit-use flag only when fine location is granted; otherwise the flag is
        // left as it is.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            PreferencesManager.getInstance(context).setCpraLimitUseEnabled(false);
        }
    }

    static String getLogTag() {
        return logTag;
    }

    static void openUrl(@NonNull final Context context, @NonNull final String strUrl) {
        startBrowserIntent(context, strUrl);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // LightingColorFilter multiplies each RGB channel by the multiplier and then adds the
        // second colour. A black multiplier zeroes the original colours, so every pixel takes the
        // given colour while alpha and shape are kept. The filter is set on the drawable passed
        // in, and null is returned as is.
        final int black = Color.parseColor("#FF000000");
        LightingColorFilter lightingColorFilter = new LightingColorFilter(black, color);

        if (drawable != null) {
            drawable.setColorFilter(lightingColorFilter);
        }
        return drawable;
    }


    public static @NonNull
    String getAppName(@NonNull final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the literal Unknown when the package lookup fails.
        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }

    /**
     * Works in three passes. First it turns line-break tags into newlines, then it strips b tags
     * while putting bold spans on their text, and finally it links every match of the model's
     * pattern. For example, a <b>b</b> c becomes a b c with bold on index 2 to 3. Only the first
     * capture group becomes link text, so a regex pattern without a group links nothing.
     */
    public static SpannableStringBuilder applyLinkifyModel(Context context, LinkifyClickCallback callback, String inputString, boolean isRegexMode, LinkifyModel linkifyModel) {
        // The long form is replaced first; replacing the short tag first would leave a stray
        // closing tag behind.
        String modInputString = inputString.replaceAll("<br></br>", "\n")
                .replaceAll("<br>", "\n");

        // Initialize a new SpannableStringBuilder object to modify the string
        SpannableStringBuilder builder = new SpannableStringBuilder();

        // Define a pattern to find and replace <b> tags
        Pattern boldTagPattern = Pattern.compile("<b>(.*?)</b>");

        // Apply bold style to text within <b> </b> tags
        Matcher boldMatcher = boldTagPattern.matcher(modInputString);
        int lastBoldEnd = 0;
        while (boldMatcher.find()) {
            builder.append(modInputString, lastBoldEnd, boldMatcher.start());
            String boldText = boldMatcher.group(1);
            int start = builder.length();
            builder.append(boldText);
            int end = builder.length();
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastBoldEnd = boldMatcher.end();
        }
        // Copies the tail after the last bold tag; with no tags at all this copies the whole
        // string.
        builder.append(modInputString, lastBoldEnd, modInputString.length());

        // Define a pattern to find the text to linkify
        String regexPattern;
        if (isRegexMode) {
            regexPattern = linkifyModel.getPattern();
        } else {
            // Plain mode treats the pattern as a marker on both sides. For example, ## gives a
            // quoted ##(.*?)## pattern, which matches terms inside see ##terms## now.
            regexPattern = Pattern.quote(linkifyModel.getPattern()) + "(.*?)" +
                    Pattern.quote(linkifyModel.getPattern());
        }
        Pattern linkPattern = Pattern.compile(regexPattern);

        // Find and process the text to linkify
        Matcher linkMatcher = linkPattern.matcher(builder.toString());
        // The matcher runs over a snapshot string while the builder shrinks, so offset maps
        // snapshot positions into the builder. In the example above, ##terms## (9 chars) becomes
        // terms (5), so offset drops by 4 for later matches.
        int offset = 0;
        while (linkMatcher.find()) {
            String matchedText = linkMatcher.groupCount() > 0 ? linkMatcher.group(1) : null;
            if (matchedText != null) {
                SpannableString spannableString = createClickableSpan(context, callback, matchedText, linkifyModel.getUrl(), linkifyModel.getLogEvent());
                int start = linkMatcher.start() + offset;
                int end = linkMatcher.end() + offset;
                builder.replace(start, end, spannableString);
                offset += spannableString.length() - (end - start);
            }
        }
        return builder;
    }

    /**
     * For empty input, returns an empty SpannableString with no span. A click calls the callback,
     * then opens the URL, then logs the event if one was given; an exception from opening the URL
     * stops the steps after it.
     */
    public static SpannableString createClickableSpan(@NonNull final Context context, Utils.LinkifyClickCallback linkCallback, String inputString, String url, String logEventOnClick) {
        Log.i(logTag, "Url = " + url + ", inputString = " + inputString);
        SpannableString spannableString = new SpannableString(inputString);
        if(inputString.length() > 0){

            spannableString.setSpan(new ClickableSpan() {
                @SuppressLint("LongLogTag")
                @Override
                public void onClick(@NonNull View textView) {
                    if(linkCallback != null) {
                        linkCallback.onLinkClicked(inputString);
                    }
                    openUrl(context, url);

                    if(logEventOnClick != null){
                        OptinLogger.logEvent(context, logEventOnClick);

                    }
                }
                @SuppressLint("LongLogTag")
                @Override
                public void updateDrawState( @NonNull TextPaint ds ) {
                    super.updateDrawState( ds );
                    Log.d( logTag, "updateDrawState: " );

                    // The colour is read from preferences at each redraw, so a changed primary
                    // colour shows on the next draw.
                    ds.setColor(PreferencesManager.getInstance(context).getPrimaryColor());

                    // Remove underline
                    ds.setUnderlineText(false);
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }, 0, inputString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Applies the models in order to one builder, so each pattern sees text already rewritten by
     * the earlier ones. Only the first match of each model is replaced. Unlike applyLinkifyModel,
     * a pattern with no group makes the whole match the link text. For example, with marker # in
     * plain mode, Read #policy# here becomes Read policy here with policy clickable.
     */
    public static SpannableStringBuilder linkifyModels(@NonNull final Context context, Utils.LinkifyClickCallback linkCallback, String inputString, boolean isRegexMode, LinkifyModel... linkifyModels) {
        SpannableStringBuilder builder = new SpannableStringBuilder(inputString);

        for (LinkifyModel linkifyModel : linkifyModels) {
            String regexPattern;
            if (isRegexMode) {
                regexPattern = linkifyModel.getPattern();
            } else {
                regexPattern = Pattern.quote(linkifyModel.getPattern()) + "(.*?)" +
                        Pattern.quote(linkifyModel.getPattern());
            }
            Pattern linkPattern = Pattern.compile(regexPattern);
            // Matching runs on the builder itself; this is safe because the builder is changed at
            // most once before the matcher is dropped.
            Matcher linkMatcher = linkPattern.matcher(builder);

            if (linkMatcher.find()) {
                String matchedTextToHighlight;
                if (linkMatcher.groupCount() > 0) {
                    matchedTextToHighlight = linkMatcher.group(1);
                } else {
                    matchedTextToHighlight = linkMatcher.group(0);
                }

                // group(1) is null when the group exists but did not take part in the match.
                if (matchedTextToHighlight != null) {
                    SpannableString spannableString = createClickableSpan(context, linkCallback, matchedTextToHighlight, linkifyModel.getUrl(), linkifyModel.getLogEvent());
                    int start = linkMatcher.start();
                    int end = linkMatcher.end();
                    builder.replace(start, end, spannableString);
                    Log.d(logTag, "highLightTextAndAddUrlPattern: success");
                } else {
                    Log.d(logTag, "highLightTextAndAddUrlPattern: matchedTextToHighlight == null");
                }
            } else {
                Log.d(logTag, "highLightTextAndAddUrlPattern: no match on " + regexPattern + " found");
            }
        }

        return builder;
    }

    public static boolean isCcpaPromptNeeded(@NonNull final Context context) {
        boolean cpraLimitUseEnabledAndSupported = false;
        // Only CCPA regions on API 30 or lower report the stored flag; on newer versions this
        // always returns false, whatever is stored.
        if (Utils.isCcpaRegion(context) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            cpraLimitUseEnabledAndSupported = PreferencesManager.getInstance(context).isCpraLimitUseEnabled();
        }
        return cpraLimitUseEnabledAndSupported;
    }


    private static void createNotificationChannel(@NonNull final Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final CharSequence name = context.getString(R.string.e0);
            final CharSequence description = context.getString(R.string.c);
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(notificationChannelId, name, importance);
            channel.setDescription(description.toString());

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * A CCPA test legislation setting forces true. Otherwise the country code must be us and the
     * default timezone must look Pacific. For example, SIM us with America/Los_Angeles gives true,
     * while us with America/New_York gives false. getDisplayName is localised, so outside English
     * locales only the id check can match.
     */
    public static boolean isCcpaRegion(@NonNull final Context context) {
        boolean regionMatch = false;
        if (PreferencesManager.getInstance(context).getTestLegislation() == USLegislationMode.CCPA) {
            return true;
        }
        String countryCode = getCountryCode(context).toLowerCase();
        // getCountryCode returns either an empty string or two lowercase letters, so contains here
        // behaves like an exact match.
        if (countryCode.contains("us")) {
            // additional check for California timezone
            TimeZone tz = TimeZone.getDefault();
            String id = tz.getID();
            String dn = tz.getDisplayName();

            if (id.contains("Los_Angeles") ||
                    dn.contains("Pacific Standard Time")) {
                regionMatch = true;
            }
        }
        return regionMatch;
    }

    // Maps the mobile country code of the CDMA home operator to a country code
    private static String getCdmaOperatorCountry() {
        // Reads the property through reflection on the hidden SystemProperties.get; the static
        // call ignores the receiver object. Any failure, including a non-numeric prefix, ends in
        // null.
        try {
            final Class<?> SystemPropertiesProxy = Class.forName("android.os.SystemProperties");
            final Method getter = SystemPropertiesProxy.getMethod("get", String.class);

            String simOperatorNumeric = (String) getter.invoke(SystemPropertiesProxy, "ro.cdma.home.operator.numeric");

            // The first three digits are taken as the mobile country code. For example, 310004
            // gives 310 and returns US. An empty or short value stays 0 and reaches the default
            // null.
            int mcc = 0;
            if(!TextUtils.isEmpty(simOperatorNumeric) && simOperatorNumeric.length() >= 3) {
                mcc = Integer.parseInt(simOperatorNumeric.substring(0, 3));
            }
            switch (mcc) {
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 262:
                    return "DE";
                case 232:
                    return "AT";
                case 204:
                    return "NL";
                case 255:
                    return "UA";
                case 283:
                    return "AM";
                case 450:
                    return "KR";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
                case 455:
                    return "MO";
                case 460:
                    return "CN";
                case 247:
                    return "LV";
                case 434:
                    return "UZ";
                case 330:
                    return "PR";
                case 414:
                    return "MM";
                default:
                    return null;
            }
        } catch (Exception e) {}
        return null;
    }

    @SuppressWarnings("deprecation")
    private static String getCountryCode(@NonNull Context context) {
        String countryCode = "";
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            final String simCountryIso = telephonyManager.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() == 2) {
                // SIM country code is available
                countryCode = simCountryIso.toLowerCase();
            } else {
                // for a CDMA phone, getNetworkCountryIso() is unreliable,
                // but getCdmaOperatorCountry works on some phones
                String networkCountry = null;
                // CDMA phones read the home operator property instead of the network ISO.
                if (telephonyManager.getPhoneType() ==
                        TelephonyManager.PHONE_TYPE_CDMA) {
                    networkCountry = getCdmaOperatorCountry();
                } else {
                    networkCountry = telephonyManager.getNetworkCountryIso();
                }

                if (networkCountry != null && networkCountry.length() == 2) {
                    // network country code is available
                    countryCode = networkCountry.toLowerCase();
                }
            }
        }
        // Fallback to locale country code
        if (countryCode.isEmpty()) {
            String localeCountryCode = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localeCountryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                localeCountryCode = context.getResources().getConfiguration().locale.getCountry();
            }
            // A locale with no country gives an empty string, so the result stays empty.
            if (localeCountryCode.length() == 2) {
                countryCode = localeCountryCode.toLowerCase();
            }
        }
        return countryCode;
    }
    /**
     * helper function for returning text with the application name inserted
     *
     * @return the text with ###app_name### replaced by the application name
     */
    @SuppressWarnings("unused")
    public static String getAppNamedText(@NonNull final Context context) {
        // String.replace substitutes every occurrence of the placeholder, not only the first.
        return context.getString(R.string.x).replace("###app_name###", Utils.getAppName(context));
    }


     public static int getScreenHeight(@NonNull final Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


     public static int getScreenWidth(@NonNull final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    public static boolean shouldShowPromptFor(String placementString, Context context){
        PreferencesManager prefs = PreferencesManager.getInstance(context);

        // A placement that has already been viewed is never prompted again. Otherwise it needs an
        // opt-in count above 1 and a user not marked as upgraded.
        if(!prefs.isScreenViewed(placementString)){
            return prefs.getOptinCount() > 1 && !prefs.isUserUpgraded();
        }
        return false;
    }

    /**
     * Returns the targetSdkVersion for this app.
     */
    public static int getTargetSdkVersion(@NonNull final Context context) {
        // Stays 0 when the package lookup throws.
        int targetSdkCode = 0;
        try {
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            targetSdkCode = appInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetSdkCode;
    }


    public static boolean isUsRegion(@NonNull final Context context) {
        // A US test setting forces true; unlike isCcpaRegion, there is no timezone check here.
        if (PreferencesManager.getInstance(context).getTestLegislation() == USLegislationMode.US) {
            return true;
        }

        return (getCountryCode(context).toLowerCase().contains("us"));
    }

    public static boolean hasLocationPermission(@NonNull Context context) {
        // Checks only that a location permission is declared in the manifest, not that it is
        // granted, so this can be true after the user denies it.
        return hasRequestedPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) || hasRequestedPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    private static boolean hasFirebaseReceiver(@NonNull final Context context) {
        Intent responseIntent = new Intent("custom_firebase_event");

        List<ResolveInfo> resolveInfo = context.getPackageManager().queryBroadcastReceivers(responseIntent, 128);

        // Any receiver at all for the action counts; its package is not checked.
        if (resolveInfo.size() > 0) {
            return true;
        }
        Log.d(logTag, "failed to find a receiver for firebase events");
        return false;
    }


    /**
     * Compares exact permission strings against the app's declared permissions. Returns false when
     * the permission is not declared or the package lookup fails.
     */
    public static boolean hasRequestedPermission(@NonNull final Context context, @NonNull String permission) {
        int flag = PackageManager.GET_PERMISSIONS;
        boolean permissionFound = false;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flag);
            String[] permissions = new String[0];
            if (packageInfo != null) {
                permissions = packageInfo.requestedPermissions;
            }

            for (String requestedPermission : permissions) {
                if (requestedPermission.equals(permission)) {
                    permissionFound = true;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissionFound;
    }


    private static void startBrowserIntent(@NonNull final Context context, @NonNull String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // The browsable category limits the match to activities that accept links from a browser;
        // startActivity throws if none resolves, and nothing here catches it.
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds up and drops the sign: 10dp at density 2.75 is 27.5 and gives 28, while -10dp
        // gives -27.5, ceiling -27, and returns 27.
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        return (int) Math.abs(Math.ceil(height));
    }

    /**
     * Equal install and update times, as on a fresh install, return false. Differing times also
     * mark the user as upgraded in preferences; this method never clears that flag.
     */
    public static boolean isAppUpdated(@NonNull Context context) {
        boolean isAppUpdated = false;
        try {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime != context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime) {
                isAppUpdated = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (isAppUpdated) {
            PreferencesManager.getInstance(context).setUserUpgraded(true);
        }
        return isAppUpdated;
    }

    public static boolean isOptinNotificationShowing(@NonNull Context context) {
        // Matches on id alone, ignoring tags, so any active notification of this app with
        // notificationId counts.
        for (android.service.notification.StatusBarNotification n : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (n.getId() == notificationId) {
                return true;
            }
        }
        return false;
    }

    /** From Android 10 the location page asks for fine and background location separately. */
    public static boolean isNewLocationFlow(@NonNull Context context) {
        // Depends only on the device API level (Q or later), not on any permission state.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
