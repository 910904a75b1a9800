/*
 * Gives typed access to the twelve required child views of the activity_main layout, whose root is
 * a LinearLayout. Both inflate overloads inflate the layout and hand the root to bind, and bind
 * can also be called directly on a view that is already inflated. bind looks up each ID in turn
 * and builds the binding only if every view exists; the first ID that cannot be found ends the
 * lookups with a NullPointerException naming that ID.
 */
package com.seldato.ble.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldato.ble.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The root of the layout, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final Button btnAd;

  @NonNull
  public final Button btnClearSearch;

  @NonNull
  public final Button btnScan;

  @NonNull
  public final Button btnSettings;

  @NonNull
  public final Button btnUuid;

  @NonNull
  public final CheckBox cbShowUnknown;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ListView listView;

  @NonNull
  public final LinearLayout searchBar;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvScanStatus;

  /**
   * Private constructor, reached only from bind once all twelve lookups have succeeded, so none of
   * the public fields is ever null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull Button btnAd, @NonNull Button btnClearSearch,
      @NonNull Button btnScan, @NonNull Button btnSettings, @NonNull Button btnUuid,
      @NonNull CheckBox cbShowUnknown, @NonNull EditText etSearch, @NonNull ListView listView,
      @NonNull LinearLayout searchBar, @NonNull LinearLayout titleBar,
      @NonNull TextView tvScanStatus) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.btnAd = btnAd;
    this.btnClearSearch = btnClearSearch;
    this.btnScan = btnScan;
    this.btnSettings = btnSettings;
    this.btnUuid = btnUuid;
    this.cbShowUnknown = cbShowUnknown;
    this.etSearch = etSearch;
    this.listView = listView;
    this.searchBar = searchBar;
    this.titleBar = titleBar;
    this.tvScanStatus = tvScanStatus;
  }

  /**
   * Returns the root that was passed to bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument inflate with a null parent and no attaching.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached and added afterwards, so the parent contributes layout
   * parameters either way. attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this block, skipping the return, and id is left holding the ID
    // of the view that was not found.
    missingId: {
      // The lookups run in this fixed order, so when several views are absent, only the first one
      // in this order is reported.
      id = R.id.banner_container;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_ad;
      Button btnAd = ViewBindings.findChildViewById(rootView, id);
      if (btnAd == null) {
        break missingId;
      }

      id = R.id.btn_clear_search;
      Button btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btn_scan;
      Button btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      Button btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_uuid;
      Button btnUuid = ViewBindings.findChildViewById(rootView, id);
      if (btnUuid == null) {
        break missingId;
      }

      id = R.id.cb_show_unknown;
      CheckBox cbShowUnknown = ViewBindings.findChildViewById(rootView, id);
      if (cbShowUnknown == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.list_view;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.search_bar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_scan_status;
      TextView tvScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvScanStatus == null) {
        break missingId;
      }

      // Casting assumes the root passed to bind is a LinearLayout; another view type fails with
      // ClassCastException.
      return new ActivityMainBinding((LinearLayout) rootView, bannerContainer, btnAd,
          btnClearSearch, btnScan, btnSettings, btnUuid, cbShowUnknown, etSearch, listView,
          searchBar, titleBar, tvScanStatus);
    }
    // Turns the numeric ID into its full package:type/entry name so the message shows which view
    // is absent, for example an id/search_bar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
