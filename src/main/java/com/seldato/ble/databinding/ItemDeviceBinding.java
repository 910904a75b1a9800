/*
 * Binds the device list item layout to a favourite ImageView and five TextViews for MAC, name,
 * RSSI, services and time, all under a LinearLayout root. Inflation always ends in bind, which
 * checks each child ID in turn and throws a NullPointerException naming the first missing one. So
 * a caller either gets a binding with every field non-null or no binding at all. getRoot hands
 * back the LinearLayout itself.
 */
package com.seldato.ble.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldato.ble.R;

public final class ItemDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final TextView tvMac;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvRssi;

  @NonNull
  public final TextView tvServices;

  @NonNull
  public final TextView tvTime;

  private ItemDeviceBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivFavorite,
      @NonNull TextView tvMac, @NonNull TextView tvName, @NonNull TextView tvRssi,
      @NonNull TextView tvServices, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivFavorite = ivFavorite;
    this.tvMac = tvMac;
    this.tvName = tvName;
    this.tvRssi = tvRssi;
    this.tvServices = tvServices;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added by hand only when attachToParent is true. With a
    // null parent that branch would throw, so callers passing null must pass false, as the
    // single-argument overload does.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup jumps past the return to the shared error code, with id set to the ID
    // that failed. iv_favorite is checked first, so a layout without it is reported under that
    // name even if other views are also absent.
    missingId: {
      id = R.id.iv_favorite;
      ImageView ivFavorite = ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
        break missingId;
      }

      id = R.id.tv_mac;
      TextView tvMac = ViewBindings.findChildViewById(rootView, id);
      if (tvMac == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_rssi;
      TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvRssi == null) {
        break missingId;
      }

      id = R.id.tv_services;
      TextView tvServices = ViewBindings.findChildViewById(rootView, id);
      if (tvServices == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ItemDeviceBinding((LinearLayout) rootView, ivFavorite, tvMac, tvName, tvRssi,
          tvServices, tvTime);
    }
    // getResourceName turns the numeric ID into its full resource name, which makes the exception
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
