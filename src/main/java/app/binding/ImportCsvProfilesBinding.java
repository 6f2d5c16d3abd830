/*
 * Inflates or wraps the import_csv_profiles layout and holds typed references to its ten named
 * child views plus the root ConstraintLayout. Both inflate overloads end in bind, which looks up
 * each id in a fixed order and then either builds the object through the private constructor or
 * throws, naming the first id it could not find. Every reference is final and set once, so a
 * caller gets all of them or none, and uses getRoot to place the tree in a hierarchy.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class ImportCsvProfilesBinding {
  /**
   * Kept private and returned by getRoot; it is the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnImportCsvProfiles;

  @NonNull
  public final CheckBox createProfileCheckbox;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView importErrorText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CheckBox runProfileCheckbox;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final Toolbar toolbar;

  private ImportCsvProfilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtons, @NonNull Button btnCancel,
      @NonNull Button btnImportCsvProfiles, @NonNull CheckBox createProfileCheckbox,
      @NonNull TextView descriptionText, @NonNull TextView importErrorText,
      @NonNull ProgressBar progressBar, @NonNull CheckBox runProfileCheckbox,
      @NonNull ScrollView scrollView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.btnCancel = btnCancel;
    this.btnImportCsvProfiles = btnImportCsvProfiles;
    this.createProfileCheckbox = createProfileCheckbox;
    this.descriptionText = descriptionText;
    this.importErrorText = importErrorText;
    this.progressBar = progressBar;
    this.runProfileCheckbox = runProfileCheckbox;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static ImportCsvProfilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportCsvProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params, while
    // the addView below decides attachment; with a null parent and attachToParent true, the
    // addView call throws NullPointerException.
    View root = inflater.inflate(R.layout.import_csv_profiles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView itself must be a ConstraintLayout, or the final cast throws ClassCastException once
   * all ids are found. Ids are checked in declaration order, so if btn_cancel and toolbar are both
   * absent the error names btn_cancel.
   */
  @NonNull
  public static ImportCsvProfilesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bottom_buttons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_import_csv_profiles;
      Button btnImportCsvProfiles = ViewBindings.findChildViewById(rootView, id);
      if (btnImportCsvProfiles == null) {
        break missingId;
      }

      id = R.id.create_profile_checkbox;
      CheckBox createProfileCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (createProfileCheckbox == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.import_error_text;
      TextView importErrorText = ViewBindings.findChildViewById(rootView, id);
      if (importErrorText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.run_profile_checkbox;
      CheckBox runProfileCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (runProfileCheckbox == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ImportCsvProfilesBinding((ConstraintLayout) rootView, bottomButtons, btnCancel,
          btnImportCsvProfiles, createProfileCheckbox, descriptionText, importErrorText,
          progressBar, runProfileCheckbox, scrollView, toolbar);
    }
    // id still holds the entry that failed, and getResourceName gives its full package:type/entry
    // name; throwing here means no partly filled binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
