/*
 * Connects 22 of the app's layouts to their generated ViewDataBinding classes for the androidx
 * data-binding runtime. A layout resource id is first translated through INTERNAL_LAYOUT_ID_LOOKUP
 * into a local number from 1 to 22, and a switch on that number checks the root view's tag against
 * the expected "layout/<name>_0" string before constructing the binding. getLayoutId goes the
 * other way, from tag string to resource id, through InnerLayoutIdLookup, and convertBrIdToString
 * turns a binding-property id into its name through InnerBrLookup. collectDependencies supplies
 * three further mappers from other modules.
 */
package info.myapp.allemailaccess;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.databinding.ActivityEventDetailsBindingImpl;
import info.myapp.allemailaccess.databinding.ActivityMainEditBindingImpl;
import info.myapp.allemailaccess.databinding.ActivityNewTemplateBindingImpl;
import info.myapp.allemailaccess.databinding.ActivityOnboardingBindingImpl;
import info.myapp.allemailaccess.databinding.AdapterReminderBindingImpl;
import info.myapp.allemailaccess.databinding.AdapterSelectEmailBindingImpl;
import info.myapp.allemailaccess.databinding.AddReminderFragmentBindingImpl;
import info.myapp.allemailaccess.databinding.AttachmentListItemBindingImpl;
import info.myapp.allemailaccess.databinding.DialogCalendarConfirmationBindingImpl;
import info.myapp.allemailaccess.databinding.DialogSelectEmailBindingImpl;
import info.myapp.allemailaccess.databinding.EmailProvidersShowcaseLayoutBindingImpl;
import info.myapp.allemailaccess.databinding.FragmentAttachmentsBindingImpl;
import info.myapp.allemailaccess.databinding.FragmentCalendarBindingImpl;
import info.myapp.allemailaccess.databinding.FragmentCalendarDayEventsBindingImpl;
import info.myapp.allemailaccess.databinding.FragmentCalendarEventDetailsBindingImpl;
import info.myapp.allemailaccess.databinding.FragmentCalendarPagerBindingImpl;
import info.myapp.allemailaccess.databinding.FragmentHomeBindingImpl;
import info.myapp.allemailaccess.databinding.FragmentTemplateBindingImpl;
import info.myapp.allemailaccess.databinding.ItemCalllogShowcaseLayoutBindingImpl;
import info.myapp.allemailaccess.databinding.ReminderFeatureAddedDialogBindingImpl;
import info.myapp.allemailaccess.databinding.ReminderFragmentBindingImpl;
import info.myapp.allemailaccess.databinding.TemplateListItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder reads 0 as "not a layout of this module". Each constant must stay unique and
   * have a matching case in the switch, or a mapped layout falls through to null.
   */
  private static final int LAYOUT_ACTIVITYEVENTDETAILS = 1;

  private static final int LAYOUT_ACTIVITYMAINEDIT = 2;

  private static final int LAYOUT_ACTIVITYNEWTEMPLATE = 3;

  private static final int LAYOUT_ACTIVITYONBOARDING = 4;

  private static final int LAYOUT_ADAPTERREMINDER = 5;

  private static final int LAYOUT_ADAPTERSELECTEMAIL = 6;

  private static final int LAYOUT_ADDREMINDERFRAGMENT = 7;

  private static final int LAYOUT_ATTACHMENTLISTITEM = 8;

  private static final int LAYOUT_DIALOGCALENDARCONFIRMATION = 9;

  private static final int LAYOUT_DIALOGSELECTEMAIL = 10;

  private static final int LAYOUT_EMAILPROVIDERSSHOWCASELAYOUT = 11;

  private static final int LAYOUT_FRAGMENTATTACHMENTS = 12;

  private static final int LAYOUT_FRAGMENTCALENDAR = 13;

  private static final int LAYOUT_FRAGMENTCALENDARDAYEVENTS = 14;

  private static final int LAYOUT_FRAGMENTCALENDAREVENTDETAILS = 15;

  private static final int LAYOUT_FRAGMENTCALENDARPAGER = 16;

  private static final int LAYOUT_FRAGMENTHOME = 17;

  private static final int LAYOUT_FRAGMENTTEMPLATE = 18;

  private static final int LAYOUT_ITEMCALLLOGSHOWCASELAYOUT = 19;

  private static final int LAYOUT_REMINDERFEATUREADDEDDIALOG = 20;

  private static final int LAYOUT_REMINDERFRAGMENT = 21;

  private static final int LAYOUT_TEMPLATELISTITEM = 22;

  /**
   * Initial capacity 22 matches the puts below; SparseIntArray grows if more layouts are added.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Keys are R.layout resource ids and values are the local numbers. Adding a layout needs a new
    // constant, a put here, a case in getDataBinder and a tag entry in InnerLayoutIdLookup;
    // leaving one out makes its lookups end in null or 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_event_details, LAYOUT_ACTIVITYEVENTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main_edit, LAYOUT_ACTIVITYMAINEDIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_new_template, LAYOUT_ACTIVITYNEWTEMPLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_onboarding, LAYOUT_ACTIVITYONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_reminder, LAYOUT_ADAPTERREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.adapter_select_email, LAYOUT_ADAPTERSELECTEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_reminder_fragment, LAYOUT_ADDREMINDERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.attachment_list_item, LAYOUT_ATTACHMENTLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_calendar_confirmation, LAYOUT_DIALOGCALENDARCONFIRMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_select_email, LAYOUT_DIALOGSELECTEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.email_providers_showcase_layout, LAYOUT_EMAILPROVIDERSSHOWCASELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_attachments, LAYOUT_FRAGMENTATTACHMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar, LAYOUT_FRAGMENTCALENDAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_day_events, LAYOUT_FRAGMENTCALENDARDAYEVENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_event_details, LAYOUT_FRAGMENTCALENDAREVENTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_calendar_pager, LAYOUT_FRAGMENTCALENDARPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_template, LAYOUT_FRAGMENTTEMPLATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_calllog_showcase_layout, LAYOUT_ITEMCALLLOGSHOWCASELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reminder_feature_added_dialog, LAYOUT_REMINDERFEATUREADDEDDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reminder_fragment, LAYOUT_REMINDERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.template_list_item, LAYOUT_TEMPLATELISTITEM);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list on every call, sized for its three mappers: the base-adapters mapper and
    // two from libraries, which cover layouts and ids this class does not list.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.calldorado.android.DataBinderMapperImpl());
    result.add(new com.calldorado.optin.DataBinderMapperImpl());
    return result;
  }

  /**
   * Returns null for any layout id outside this module's table, so the caller can ask another
   * mapper. It throws when the id is known but the view is untagged or is tagged for a different
   * layout.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unlisted id gives 0, which fails the check below and skips straight to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Without a tag no binding class can be chosen, so a known layout with an untagged root is
      // treated as an error instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case either returns a new binding or throws, so the return null below is reached
      // only for ids not in the table.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYEVENTDETAILS: {
          // This is an exact string match called on the literal, so a tag that is not a String
          // simply compares false and reaches the throw.
          if ("layout/activity_event_details_0".equals(tag)) {
            return new ActivityEventDetailsBindingImpl(component, view);
          }
          // The message includes the received tag, showing which layout the view actually came
          // from.
          throw new IllegalArgumentException("The tag for activity_event_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINEDIT: {
          if ("layout/activity_main_edit_0".equals(tag)) {
            return new ActivityMainEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_edit is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYNEWTEMPLATE: {
          if ("layout/activity_new_template_0".equals(tag)) {
            return new ActivityNewTemplateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_new_template is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYONBOARDING: {
          if ("layout/activity_onboarding_0".equals(tag)) {
            return new ActivityOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERREMINDER: {
          if ("layout/adapter_reminder_0".equals(tag)) {
            return new AdapterReminderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_reminder is invalid. Received: " + tag);
        }
        case  LAYOUT_ADAPTERSELECTEMAIL: {
          if ("layout/adapter_select_email_0".equals(tag)) {
            return new AdapterSelectEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_select_email is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDREMINDERFRAGMENT: {
          if ("layout/add_reminder_fragment_0".equals(tag)) {
            return new AddReminderFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for add_reminder_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ATTACHMENTLISTITEM: {
          if ("layout/attachment_list_item_0".equals(tag)) {
            return new AttachmentListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for attachment_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCALENDARCONFIRMATION: {
          if ("layout/dialog_calendar_confirmation_0".equals(tag)) {
            return new DialogCalendarConfirmationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_calendar_confirmation is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGSELECTEMAIL: {
          if ("layout/dialog_select_email_0".equals(tag)) {
            return new DialogSelectEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_select_email is invalid. Received: " + tag);
        }
        case  LAYOUT_EMAILPROVIDERSSHOWCASELAYOUT: {
          if ("layout/email_providers_showcase_layout_0".equals(tag)) {
            return new EmailProvidersShowcaseLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for email_providers_showcase_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTATTACHMENTS: {
          if ("layout/fragment_attachments_0".equals(tag)) {
            return new FragmentAttachmentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_attachments is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDAR: {
          if ("layout/fragment_calendar_0".equals(tag)) {
            return new FragmentCalendarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDARDAYEVENTS: {
          if ("layout/fragment_calendar_day_events_0".equals(tag)) {
            return new FragmentCalendarDayEventsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_day_events is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDAREVENTDETAILS: {
          if ("layout/fragment_calendar_event_details_0".equals(tag)) {
            return new FragmentCalendarEventDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_event_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCALENDARPAGER: {
          if ("layout/fragment_calendar_pager_0".equals(tag)) {
            return new FragmentCalendarPagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_calendar_pager is invalid. Received: " + tag);
        }
        // Example: layoutId R.layout.fragment_home maps to 17; a view tagged
        // "layout/fragment_home_0" yields a new FragmentHomeBindingImpl, while a tag of
        // "layout/fragment_home_1" throws IllegalArgumentException.
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEMPLATE: {
          if ("layout/fragment_template_0".equals(tag)) {
            return new FragmentTemplateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_template is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMCALLLOGSHOWCASELAYOUT: {
          if ("layout/item_calllog_showcase_layout_0".equals(tag)) {
            return new ItemCalllogShowcaseLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_calllog_showcase_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_REMINDERFEATUREADDEDDIALOG: {
          if ("layout/reminder_feature_added_dialog_0".equals(tag)) {
            return new ReminderFeatureAddedDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reminder_feature_added_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_REMINDERFRAGMENT: {
          if ("layout/reminder_fragment_0".equals(tag)) {
            return new ReminderFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reminder_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TEMPLATELISTITEM: {
          if ("layout/template_list_item_0".equals(tag)) {
            return new TemplateListItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for template_list_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the id mapped to 0, meaning it is not one of these 22 layouts.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both yield 0, the same "not found" value the layout table
    // uses.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing; unboxing the null returned for a missing key would
    // throw NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so ids outside 0 to 4 give null rather than
    // an error.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Variant for a binding built from several root views. A null or empty array returns null before
   * any lookup, and only the tag of views[0] is read. The switch has no cases, so every listed
   * layout still ends in null after the tag check.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      // An untagged first view throws even here, so both variants demand a tag for listed layouts.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Maps BR integer ids to property names for convertBrIdToString; as a nested class it is
   * initialized on first access to sKeys, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      // Ids run densely from 0 to 4, matching the capacity of 5; id 0 is "_all".
      sKeys.put(0, "_all");
      sKeys.put(1, "includingz");
      sKeys.put(2, "includus");
      sKeys.put(3, "onClickClass");
      sKeys.put(4, "viewModel");
    }
  }

  /**
   * Maps tag strings to R.layout ids, the reverse of the tag checks in getDataBinder. Its keys
   * must match those tag literals exactly, or getLayoutId returns 0 for that layout.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 22 rounds up to a 32-slot table with a resize threshold of 24, so all 22 entries
     * fit without rehashing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(22);

    static {
      sKeys.put("layout/activity_event_details_0", R.layout.activity_event_details);
      sKeys.put("layout/activity_main_edit_0", R.layout.activity_main_edit);
      sKeys.put("layout/activity_new_template_0", R.layout.activity_new_template);
      sKeys.put("layout/activity_onboarding_0", R.layout.activity_onboarding);
      sKeys.put("layout/adapter_reminder_0", R.layout.adapter_reminder);
      sKeys.put("layout/adapter_select_email_0", R.layout.adapter_select_email);
      sKeys.put("layout/add_reminder_fragment_0", R.layout.add_reminder_fragment);
      sKeys.put("layout/attachment_list_item_0", R.layout.attachment_list_item);
      sKeys.put("layout/dialog_calendar_confirmation_0", R.layout.dialog_calendar_confirmation);
      sKeys.put("layout/dialog_select_email_0", R.layout.dialog_select_email);
      sKeys.put("layout/email_providers_showcase_layout_0", R.layout.email_providers_showcase_layout);
      sKeys.put("layout/fragment_attachments_0", R.layout.fragment_attachments);
      sKeys.put("layout/fragment_calendar_0", R.layout.fragment_calendar);
      sKeys.put("layout/fragment_calendar_day_events_0", R.layout.fragment_calendar_day_events);
      sKeys.put("layout/fragment_calendar_event_details_0", R.layout.fragment_calendar_event_details);
      sKeys.put("layout/fragment_calendar_pager_0", R.layout.fragment_calendar_pager);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
      sKeys.put("layout/fragment_template_0", R.layout.fragment_template);
      sKeys.put("layout/item_calllog_showcase_layout_0", R.layout.item_calllog_showcase_layout);
      sKeys.put("layout/reminder_feature_added_dialog_0", R.layout.reminder_feature_added_dialog);
      sKeys.put("layout/reminder_fragment_0", R.layout.reminder_fragment);
      sKeys.put("layout/template_list_item_0", R.layout.template_list_item);
    }
  }
}
