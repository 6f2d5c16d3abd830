package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalneren.callsautoresponder.ui.HorizontalDottedProgress;
import androidx.viewbinding.ViewBindings;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * ViewBinding for {@code backup_restore.xml}
 *
 */
public final class BackupRestoreBinding {
  /** The view returned by {@link #getRoot()}. */
  private final LinearLayout root;

  /** The {@code search_backup} view of type {@link ScrollView}. */
  public final ScrollView searchBackup;

  /** The {@code loading_info} view of type {@link ScrollView}. */
  public final ScrollView loadingInfo;

  /** The {@code loadingProgressBar} view of type {@link ProgressBar}. */
  public final ProgressBar loadingProgressBar;

  /** The {@code loading} view of type {@link LinearLayout}. */
  public final LinearLayout loading;

  /** The {@code dots_progress} view of type {@link HorizontalDottedProgress}. */
  public final HorizontalDottedProgress dotsProgress;

  /** The {@code please_wait} view of type {@link RelativeLayout}. */
  public final RelativeLayout pleaseWait;

  /** The {@code backup_message} view of type {@link TextView}. */
  public final TextView backupMessage;

  /** The {@code toolbar} view of type {@link Toolbar}. */
  public final Toolbar toolbar;

  /** The {@code btn_skip} view of type {@link Button}. */
  public final Button skipButton;

  /** The {@code btn_restore} view of type {@link Button}. */
  public final Button restoreButton;

  /** The {@code restore_buttons} view of type {@link LinearLayout}. */
  public final LinearLayout restoreButtons;

  /** The {@code backup_info} view of type {@link ScrollView}. */
  public final ScrollView backupInfo;

  /** The {@code backup_found_title} view of type {@link TextView}. */
  public final TextView backupFoundTitle;

  /** The {@code backup_size} view of type {@link TextView}. */
  public final TextView backupSize;

  /** The {@code backup_time} view of type {@link TextView}. */
  public final TextView backupTime;

  /**
   * Arguments follow the order in which bind looks up the ids, not the field declarations. Several
   * share a type (three ScrollViews, two Buttons, two LinearLayouts, four TextViews), so a swapped
   * pair still compiles.
   */
  private BackupRestoreBinding(LinearLayout root, TextView backupFoundTitle,
      ScrollView backupInfo, TextView backupMessage, TextView backupSize, TextView backupTime,
      Button restoreButton, Button skipButton, HorizontalDottedProgress dotsProgress,
      LinearLayout loading, ScrollView loadingInfo, ProgressBar loadingProgressBar,
      RelativeLayout pleaseWait, LinearLayout restoreButtons, ScrollView searchBackup,
      Toolbar toolbar) {
    this.root = root;
    this.backupFoundTitle = backupFoundTitle;
    this.backupInfo = backupInfo;
    this.backupMessage = backupMessage;
    this.backupSize = backupSize;
    this.backupTime = backupTime;
    this.restoreButton = restoreButton;
    this.skipButton = skipButton;
    this.dotsProgress = dotsProgress;
    this.loading = loading;
    this.loadingInfo = loadingInfo;
    this.loadingProgressBar = loadingProgressBar;
    this.pleaseWait = pleaseWait;
    this.restoreButtons = restoreButtons;
    this.searchBackup = searchBackup;
    this.toolbar = toolbar;
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * With no parent, the root's layout_* attributes are not applied.
   */
  public static BackupRestoreBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BackupRestoreBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout root itself. bind casts it to
    // LinearLayout, which would fail if the parent came back instead.
    View root = inflater.inflate(R.layout.backup_restore, parent, false);
    // If attachToParent is true and parent is null, this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * All fifteen views are required, including the toolbar. The error names the id set before the
   * failing lookup, so keep each assignment ahead of its lookup when adding views.
   */
  public static BackupRestoreBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.backup_found_title;
      TextView backupFoundTitle = ViewBindings.findChildViewById(rootView, id);
      if (backupFoundTitle == null) {
        break missingId;
      }

      id = R.id.backup_info;
      ScrollView backupInfo = ViewBindings.findChildViewById(rootView, id);
      if (backupInfo == null) {
        break missingId;
      }

      id = R.id.backup_message;
      TextView backupMessage = ViewBindings.findChildViewById(rootView, id);
      if (backupMessage == null) {
        break missingId;
      }

      id = R.id.backup_size;
      TextView backupSize = ViewBindings.findChildViewById(rootView, id);
      if (backupSize == null) {
        break missingId;
      }

      id = R.id.backup_time;
      TextView backupTime = ViewBindings.findChildViewById(rootView, id);
      if (backupTime == null) {
        break missingId;
      }

      id = R.id.btn_restore;
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.dots_progress;
      HorizontalDottedProgress dotsProgress = ViewBindings.findChildViewById(rootView, id);
      if (dotsProgress == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loading_info;
      ScrollView loadingInfo = ViewBindings.findChildViewById(rootView, id);
      if (loadingInfo == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.please_wait;
      RelativeLayout pleaseWait = ViewBindings.findChildViewById(rootView, id);
      if (pleaseWait == null) {
        break missingId;
      }

      id = R.id.restore_buttons;
      LinearLayout restoreButtons = ViewBindings.findChildViewById(rootView, id);
      if (restoreButtons == null) {
        break missingId;
      }

      id = R.id.search_backup;
      ScrollView searchBackup = ViewBindings.findChildViewById(rootView, id);
      if (searchBackup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs after all lookups, so a missing view is reported before a root of the wrong
      // type.
      return new BackupRestoreBinding((LinearLayout) rootView, backupFoundTitle, backupInfo,
          backupMessage, backupSize, backupTime, restoreButton, skipButton, dotsProgress, loading,
          loadingInfo, loadingProgressBar, pleaseWait, restoreButtons, searchBackup, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
