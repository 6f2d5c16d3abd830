/*
 * Binds a two-button row whose root is a LinearLayout, resolving its cancel and save buttons by
 * id. It has no inflate method: it is built only through bind on a view that already exists, for
 * example when another binding's bind passes it the root of a nested layout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class SaveCancelBinding {
  private final LinearLayout rootView;

  public final Button cancelButton;

  public final Button saveButton;

  private SaveCancelBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull Button saveButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
  }

  @NonNull
  public static SaveCancelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If btn_cancel is missing, the loop breaks before btn_save is looked up, so only the first
      // missing id appears in the exception.
      id = R.id.btn_cancel;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The root is cast without a check. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new SaveCancelBinding((LinearLayout) rootView, cancelButton, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
