/*
 * Binds the data log list item layout to six TextViews, for time, direction, operation, service
 * UUID, characteristic UUID and data, under a LinearLayout root. inflate creates the item view and
 * hands it to bind, and a caller can also use bind on a view it already has. bind resolves the six
 * IDs in a fixed order and stops at the first one it cannot find. The public fields give callers
 * direct access to the views without repeated lookups.
 */
package com.seldato.ble.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldato.ble.R;

public final class ItemDataLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCharUuid;

  @NonNull
  public final TextView tvData;

  @NonNull
  public final TextView tvDirection;

  @NonNull
  public final TextView tvOperation;

  @NonNull
  public final TextView tvServiceUuid;

  @NonNull
  public final TextView tvTime;

  private ItemDataLogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCharUuid,
      @NonNull TextView tvData, @NonNull TextView tvDirection, @NonNull TextView tvOperation,
      @NonNull TextView tvServiceUuid, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.tvCharUuid = tvCharUuid;
    this.tvData = tvData;
    this.tvDirection = tvDirection;
    this.tvOperation = tvOperation;
    this.tvServiceUuid = tvServiceUuid;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDataLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDataLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root take layout parameters from a parent,
    // such as a list container, without being added to it. Passing attachToParent true with a null
    // parent would fail in addView.
    View root = inflater.inflate(R.layout.item_data_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDataLogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order char UUID, data, direction, operation, service UUID, time. When
    // several views are missing, only the first one in that order is reported.
    missingId: {
      id = R.id.tv_char_uuid;
      TextView tvCharUuid = ViewBindings.findChildViewById(rootView, id);
      if (tvCharUuid == null) {
        break missingId;
      }

      id = R.id.tv_data;
      TextView tvData = ViewBindings.findChildViewById(rootView, id);
      if (tvData == null) {
        break missingId;
      }

      id = R.id.tv_direction;
      TextView tvDirection = ViewBindings.findChildViewById(rootView, id);
      if (tvDirection == null) {
        break missingId;
      }

      id = R.id.tv_operation;
      TextView tvOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvOperation == null) {
        break missingId;
      }

      id = R.id.tv_service_uuid;
      TextView tvServiceUuid = ViewBindings.findChildViewById(rootView, id);
      if (tvServiceUuid == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so the layout's top-level element has to be one; any
      // other root type throws ClassCastException here.
      return new ItemDataLogBinding((LinearLayout) rootView, tvCharUuid, tvData, tvDirection,
          tvOperation, tvServiceUuid, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
