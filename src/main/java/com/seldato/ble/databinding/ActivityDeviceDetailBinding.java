/*
 * Binds the views of the activity_device_detail layout, whose root is a LinearLayout, to typed
 * final fields so an activity can reach them without repeated lookups. Callers either inflate the
 * layout through one of the inflate overloads or pass an already inflated root to bind, and both
 * paths end in bind. bind resolves each required child ID in a fixed order and builds the binding
 * only when all thirteen are found; otherwise it throws a NullPointerException naming the first ID
 * it could not find.
 */
package com.seldato.ble.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldato.ble.R;

public final class ActivityDeviceDetailBinding implements ViewBinding {
  /**
   * The inflated root itself, exposed through getRoot rather than as a public field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnConnect;

  @NonNull
  public final Button btnHex;

  @NonNull
  public final Button btnSendCustom;

  @NonNull
  public final Button btnSendZero;

  @NonNull
  public final Button btnString;

  @NonNull
  public final EditText etInputData;

  @NonNull
  public final ScrollView layoutSend;

  @NonNull
  public final LinearLayout titleBar;

  @NonNull
  public final TextView tvConnectionStatus;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvReceivedSendDataMonitor;

  @NonNull
  public final TextView tvSendStatus;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityDeviceDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull Button btnConnect, @NonNull Button btnHex, @NonNull Button btnSendCustom,
      @NonNull Button btnSendZero, @NonNull Button btnString, @NonNull EditText etInputData,
      @NonNull ScrollView layoutSend, @NonNull LinearLayout titleBar,
      @NonNull TextView tvConnectionStatus, @NonNull TextView tvDeviceName,
      @NonNull TextView tvReceivedSendDataMonitor, @NonNull TextView tvSendStatus) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnConnect = btnConnect;
    this.btnHex = btnHex;
    this.btnSendCustom = btnSendCustom;
    this.btnSendZero = btnSendZero;
    this.btnString = btnString;
    this.etInputData = etInputData;
    this.layoutSend = layoutSend;
    this.titleBar = titleBar;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvDeviceName = tvDeviceName;
    this.tvReceivedSendDataMonitor = tvReceivedSendDataMonitor;
    this.tvSendStatus = tvSendStatus;
  }

  /**
   * Returns the same root view bind received, typed as LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root gets no layout parameters from a
   * parent.
   */
  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so the parent only supplies layout parameters, then adds
   * the root itself when asked. Passing true requires a non-null parent, since parent.addView is
   * then called.
   */
  @NonNull
  public static ActivityDeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_device_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Any failed lookup breaks out of this labeled block past the return. At that point id still
    // holds the ID being looked up, which the error message then reports.
    missingId: {
      id = R.id.btn_back;
      // Each lookup searches the root's descendants. The order of the lookups decides which ID is
      // reported when several views are missing.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_connect;
      Button btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btn_hex;
      Button btnHex = ViewBindings.findChildViewById(rootView, id);
      if (btnHex == null) {
        break missingId;
      }

      id = R.id.btn_send_custom;
      Button btnSendCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnSendCustom == null) {
        break missingId;
      }

      id = R.id.btn_send_zero;
      Button btnSendZero = ViewBindings.findChildViewById(rootView, id);
      if (btnSendZero == null) {
        break missingId;
      }

      id = R.id.btn_string;
      Button btnString = ViewBindings.findChildViewById(rootView, id);
      if (btnString == null) {
        break missingId;
      }

      id = R.id.et_input_data;
      EditText etInputData = ViewBindings.findChildViewById(rootView, id);
      if (etInputData == null) {
        break missingId;
      }

      id = R.id.layout_send;
      ScrollView layoutSend = ViewBindings.findChildViewById(rootView, id);
      if (layoutSend == null) {
        break missingId;
      }

      id = R.id.title_bar;
      LinearLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_connection_status;
      TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_received_send_data_monitor;
      TextView tvReceivedSendDataMonitor = ViewBindings.findChildViewById(rootView, id);
      if (tvReceivedSendDataMonitor == null) {
        break missingId;
      }

      id = R.id.tv_send_status;
      TextView tvSendStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSendStatus == null) {
        break missingId;
      }

      // The cast expects the root passed to bind to be a LinearLayout; any other root type fails
      // here with ClassCastException.
      return new ActivityDeviceDetailBinding((LinearLayout) rootView, btnBack, btnConnect, btnHex,
          btnSendCustom, btnSendZero, btnString, etInputData, layoutSend, titleBar,
          tvConnectionStatus, tvDeviceName, tvReceivedSendDataMonitor, tvSendStatus);
    }
    // getResourceName gives the full package:type/entry name, so if btn_hex were the first absent
    // view the message would end with com.seldato.ble:id/btn_hex.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
