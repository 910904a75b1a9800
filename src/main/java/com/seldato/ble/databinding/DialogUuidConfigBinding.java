/*
 * Binds the UUID configuration dialog layout to typed references for its service, notify and write
 * EditText fields, which sit under a LinearLayout root. Both inflate overloads end in bind, and
 * bind can also wrap a view that is already inflated. bind looks each field up by ID and throws a
 * NullPointerException naming the first one it cannot find. All fields are final, so one binding
 * stays tied to one view tree.
 */
package com.seldato.ble.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.seldato.ble.R;

public final class DialogUuidConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etNotifyUuid;

  @NonNull
  public final EditText etServiceUuid;

  @NonNull
  public final EditText etWriteUuid;

  private DialogUuidConfigBinding(@NonNull LinearLayout rootView, @NonNull EditText etNotifyUuid,
      @NonNull EditText etServiceUuid, @NonNull EditText etWriteUuid) {
    this.rootView = rootView;
    this.etNotifyUuid = etNotifyUuid;
    this.etServiceUuid = etServiceUuid;
    this.etWriteUuid = etWriteUuid;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUuidConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUuidConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, so parent only supplies layout parameters. It is attached
    // afterwards only when asked, and in that case parent must not be null or addView fails.
    View root = inflater.inflate(R.layout.dialog_uuid_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUuidConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out while id still holds the ID that was missing. For example, if
    // et_service_uuid is absent, the message names et_service_uuid and not the et_notify_uuid
    // found just before it.
    missingId: {
      id = R.id.et_notify_uuid;
      EditText etNotifyUuid = ViewBindings.findChildViewById(rootView, id);
      if (etNotifyUuid == null) {
        break missingId;
      }

      id = R.id.et_service_uuid;
      EditText etServiceUuid = ViewBindings.findChildViewById(rootView, id);
      if (etServiceUuid == null) {
        break missingId;
      }

      id = R.id.et_write_uuid;
      EditText etWriteUuid = ViewBindings.findChildViewById(rootView, id);
      if (etWriteUuid == null) {
        break missingId;
      }

      return new DialogUuidConfigBinding((LinearLayout) rootView, etNotifyUuid, etServiceUuid,
          etWriteUuid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
