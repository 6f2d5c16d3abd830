package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.viewbinding.ViewBindings;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * ViewBinding for {@code about.xml}
 *
 */
public final class AboutBinding {
  /** The view returned by {@link #getRoot()}. */
  private final View root;

  /** The root view. */
  public final View contentView;

  /** The {@code btn_cancel} view of type {@link Button}. */
  public final Button btnCancel;

  /** The {@code debug_layout} view of type {@link LinearLayout}. */
  public final LinearLayout debugLayout;

  /** The {@code btn_send_log} view of type {@link Button}. */
  public final Button btnSendLog;

  /** The {@code btn_flash_log_to_file} view of type {@link Button}. */
  public final Button btnFlashLogToFile;

  /** The {@code btn_debug_turn_off} view of type {@link Button}. */
  public final Button btnDebugTurnOff;

  /** The {@code btn_visit_web} view of type {@link Button}. */
  public final Button btnVisitWeb;

  /** The {@code bottom_buttons} view of type {@link LinearLayout}. */
  public final LinearLayout bottomButtons;

  /** The {@code scrl} view of type {@link ScrollView}. */
  public final ScrollView scrollView;

  /** The {@code about_image} view of type {@link ImageView}. */
  public final ImageView image;

  /** The {@code determinateBar} view of type {@link ProgressBar}. */
  public final ProgressBar determinateBar;

  /** The {@code about_version} view of type {@link TextView}. */
  public final TextView aboutVersion;

  /** The {@code about_version_number} view of type {@link TextView}. */
  public final TextView aboutVersionNumber;

  /** The {@code progressBarText} view of type {@link TextView}. */
  public final TextView progressBarText;

  /** The {@code toolbar} view of type {@link Toolbar}. */
  public final Toolbar toolbar;

  /** The {@code left_drawer} view of type {@link ExpandableListView}. */
  public final ExpandableListView leftDrawer;

  /**
   * The parameter order differs from the field declarations. Several parameters share a type (five
   * Buttons, two LinearLayouts, three TextViews), so a swapped pair still compiles.
   */
  private AboutBinding(View root, ImageView image, TextView aboutVersion,
      TextView aboutVersionNumber, LinearLayout bottomButtons, Button btnCancel, Button btnDebugTurnOff,
      Button btnFlashLogToFile, Button btnSendLog, Button btnVisitWeb, LinearLayout debugLayout,
      ProgressBar determinateBar, View contentView, ExpandableListView leftDrawer, 
      TextView progressBarText, ScrollView scrollView, Toolbar toolbar) {
    this.root = root;
    this.image = image;
    this.aboutVersion = aboutVersion;
    this.aboutVersionNumber = aboutVersionNumber;
    this.bottomButtons = bottomButtons;
    this.btnCancel = btnCancel;
    this.btnDebugTurnOff = btnDebugTurnOff;
    this.btnFlashLogToFile = btnFlashLogToFile;
    this.btnSendLog = btnSendLog;
    this.btnVisitWeb = btnVisitWeb;
    this.debugLayout = debugLayout;
    this.determinateBar = determinateBar;
    this.contentView = contentView;
    this.leftDrawer = leftDrawer;
    this.progressBarText = progressBarText;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  public View getRoot() {
    return root;
  }

  /**
   * With no parent, the layout_* attributes of the inflated root are not applied.
   */
  public static AboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root, which bind needs; with true,
    // inflate would return the parent instead.
    View root = inflater.inflate(R.layout.about, parent, false);
    // If attachToParent is true and parent is null, this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only about_image, about_version, about_version_number, btn_cancel, btn_flash_log_to_file,
   * btn_visit_web, debug_layout and scrl are required. Every optional field may hold null, so
   * callers must check it.
   */
  public static AboutBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.about_image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.about_version_number;
      TextView aboutVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersionNumber == null) {
        break missingId;
      }

      // Optional view
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, R.id.bottom_buttons);

      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // Optional view
      Button btnDebugTurnOff = ViewBindings.findChildViewById(rootView, R.id.btn_debug_turn_off);

      id = R.id.btn_flash_log_to_file;
      Button btnFlashLogToFile = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashLogToFile == null) {
        break missingId;
      }

      // Optional view
      Button btnSendLog = ViewBindings.findChildViewById(rootView, R.id.btn_send_log);

      id = R.id.btn_visit_web;
      Button btnVisitWeb = ViewBindings.findChildViewById(rootView, id);
      if (btnVisitWeb == null) {
        break missingId;
      }

      id = R.id.debug_layout;
      LinearLayout debugLayout = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout == null) {
        break missingId;
      }

      // Optional views
      ProgressBar determinateBar = ViewBindings.findChildViewById(rootView, R.id.determinateBar);

      // The root itself. It is not cast, so any root view type is accepted.
      View contentView = rootView;
      
      ExpandableListView leftDrawer = ViewBindings.findChildViewById(rootView, R.id.left_drawer);
      
      TextView progressBarText = ViewBindings.findChildViewById(rootView, R.id.progressBarText);

      id = R.id.scrl;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // Optional view
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);

      return new AboutBinding(rootView, image, aboutVersion, aboutVersionNumber, bottomButtons,
          btnCancel, btnDebugTurnOff, btnFlashLogToFile, btnSendLog, btnVisitWeb, debugLayout,
          determinateBar, contentView, leftDrawer, progressBarText, scrollView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Names the last id assigned, which is the first required view found missing. Optional lookups
    // never set id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
