/*
 * Turns a layout resource ID and a root view into the matching generated binding object, and
 * converts tags and property IDs back to IDs and names. A resource ID is first mapped to a small
 * internal code from 1 to 10 through INTERNAL_LAYOUT_ID_LOOKUP. The switch in getDataBinder then
 * checks that the view's tag is exactly "layout/<name>_0" before building the binding.
 * InnerLayoutIdLookup holds the reverse map from tag to resource ID for getLayoutId, and
 * InnerBrLookup mirrors BR for convertBrIdToString. Adding a layout needs an entry in both lookup
 * tables and a new case in the switch, all using the same tag string.
 */
package com.mirorel.nboard;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.valnodex.ActivityBahrainCardScanBinding;
import com.valnodex.ScanLayoutBinding;
import com.valnodex.SingleViewBinding;
import com.valnodex.ObjectScanBinding;
import com.valnodex.CameraIdleBinding;
import com.valnodex.ActivityEmirateIdCompleteScanBinding;
import com.valnodex.ActivityEmirateIdFrontScanBinding;
import com.valnodex.ActivityLuminosityCheckBinding;
import com.valnodex.FaceMrzScanBindingImpl;
import com.valnodex.ScanBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is left
   * free to mean "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYBAHRAINCARDSCAN = 1;

  private static final int LAYOUT_ACTIVITYBLINK = 2;

  private static final int LAYOUT_ACTIVITYBLINKBASIC = 3;

  private static final int LAYOUT_ACTIVITYCARDSCAN = 4;

  private static final int LAYOUT_ACTIVITYEMIRATEIDCOMPLETESCAN = 5;

  private static final int LAYOUT_ACTIVITYEMIRATEIDFRONTSCAN = 6;

  private static final int LAYOUT_ACTIVITYLUMINOSITYCHECK = 7;

  private static final int LAYOUT_ACTIVITYOMANIDCOMPLETESCAN = 8;

  private static final int LAYOUT_ACTIVITYPASSPORTSCAN = 9;

  private static final int LAYOUT_SERVERSIDEPASSPORTACTIVITY = 10;

  /**
   * Filled once by the static block below, with one entry per internal code; the initial capacity
   * of 10 matches those entries.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(10);

  static {
    // Key is the layout resource ID and value is the internal code. The binding class built for a
    // code does not always share the layout's name (activity_blink builds ObjectScanBinding,
    // activity_passport_scan builds ScanBindingImpl), so check the switch before renaming
    // anything.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_bahrain_card_scan, LAYOUT_ACTIVITYBAHRAINCARDSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_blink, LAYOUT_ACTIVITYBLINK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_blink_basic, LAYOUT_ACTIVITYBLINKBASIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_card_scan, LAYOUT_ACTIVITYCARDSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_emirate_id_complete_scan, LAYOUT_ACTIVITYEMIRATEIDCOMPLETESCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_emirate_id_front_scan, LAYOUT_ACTIVITYEMIRATEIDFRONTSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_luminosity_check, LAYOUT_ACTIVITYLUMINOSITYCHECK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_oman_id_complete_scan, LAYOUT_ACTIVITYOMANIDCOMPLETESCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_passport_scan, LAYOUT_ACTIVITYPASSPORTSCAN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.server_side_passport_activity, LAYOUT_SERVERSIDEPASSPORTACTIVITY);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: the activity_card_scan resource ID gives 4, which selects the CameraIdleBinding
    // case. An unknown resource ID gives 0, which skips the switch and falls through to the null
    // return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout must carry a tag, because the tag is the only check that the view really
      // came from that layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own exact tag. Any other tag value throws
      // IllegalArgumentException naming the tag it received, rather than returning null.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBAHRAINCARDSCAN: {
          if ("layout/activity_bahrain_card_scan_0".equals(tag)) {
            return new ActivityBahrainCardScanBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_bahrain_card_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLINK: {
          if ("layout/activity_blink_0".equals(tag)) {
            return new ObjectScanBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_blink is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYBLINKBASIC: {
          if ("layout/activity_blink_basic_0".equals(tag)) {
            return new ScanLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_blink_basic is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCARDSCAN: {
          if ("layout/activity_card_scan_0".equals(tag)) {
            return new CameraIdleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_card_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEMIRATEIDCOMPLETESCAN: {
          if ("layout/activity_emirate_id_complete_scan_0".equals(tag)) {
            return new ActivityEmirateIdCompleteScanBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_emirate_id_complete_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEMIRATEIDFRONTSCAN: {
          if ("layout/activity_emirate_id_front_scan_0".equals(tag)) {
            return new ActivityEmirateIdFrontScanBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_emirate_id_front_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLUMINOSITYCHECK: {
          if ("layout/activity_luminosity_check_0".equals(tag)) {
            return new ActivityLuminosityCheckBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_luminosity_check is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYOMANIDCOMPLETESCAN: {
          if ("layout/activity_oman_id_complete_scan_0".equals(tag)) {
            return new FaceMrzScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_oman_id_complete_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPASSPORTSCAN: {
          if ("layout/activity_passport_scan_0".equals(tag)) {
            return new ScanBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_passport_scan is invalid. Received: " + tag);
        }
        case  LAYOUT_SERVERSIDEPASSPORTACTIVITY: {
          if ("layout/server_side_passport_activity_0".equals(tag)) {
            return new SingleViewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for server_side_passport_activity is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource ID is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the tag of the first view is checked, and only for layouts that are in the table.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the tag check in getDataBinder. For example, "layout/activity_blink_0" returns
    // the activity_blink resource ID, while a null or unknown tag returns 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an absent key, so 1 gives "viewModel" and any ID other than
    // 0 or 1 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns a list holding just one mapper, the data binding library's base adapters mapper,
    // created new on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    /**
     * Must stay in step with the constants in BR: 0 is "_all" and 1 is "viewModel".
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewModel");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Keys must be exactly the tag strings compared in getDataBinder, or getLayoutId and the
     * binding switch will disagree about a layout.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(10);

    static {
      sKeys.put("layout/activity_bahrain_card_scan_0", R.layout.activity_bahrain_card_scan);
      sKeys.put("layout/activity_blink_0", R.layout.activity_blink);
      sKeys.put("layout/activity_blink_basic_0", R.layout.activity_blink_basic);
      sKeys.put("layout/activity_card_scan_0", R.layout.activity_card_scan);
      sKeys.put("layout/activity_emirate_id_complete_scan_0", R.layout.activity_emirate_id_complete_scan);
      sKeys.put("layout/activity_emirate_id_front_scan_0", R.layout.activity_emirate_id_front_scan);
      sKeys.put("layout/activity_luminosity_check_0", R.layout.activity_luminosity_check);
      sKeys.put("layout/activity_oman_id_complete_scan_0", R.layout.activity_oman_id_complete_scan);
      sKeys.put("layout/activity_passport_scan_0", R.layout.activity_passport_scan);
      sKeys.put("layout/server_side_passport_activity_0", R.layout.server_side_passport_activity);
    }
  }
}
