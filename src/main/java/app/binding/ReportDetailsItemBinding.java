package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.zalneren.keywordmarketingautoresponder.R;

/**
 * ViewBinding for {@code report_details_item.xml}
 *
 */
public final class ReportDetailsItemBinding {
  /** The view returned by {@link #getRoot()}. */
  private final LinearLayout root;

  /** The {@code default_delim} view of type {@link View}. */
  public final View defaultDelim;

  /** The {@code recipient} view of type {@link TextView}. */
  public final TextView recipient;

  /** The {@code send_type} view of type {@link TextView}. */
  public final TextView sendType;

  /** The root view. */
  public final LinearLayout container;

  /** The {@code start_sending_time} view of type {@link TextView}. */
  public final TextView startingTime;

  /** The {@code state} view of type {@link TextView}. */
  public final TextView state;

  /** The {@code user_marked} view of type {@link ImageView}. */
  public final ImageView userMarked;

  /** The {@code userpic} view of type {@link ImageView}. */
  public final ImageView userpic;

  private ReportDetailsItemBinding(LinearLayout root, View defaultDelim, TextView recipient,
      TextView sendType, LinearLayout container, TextView startingTime, TextView state,
      ImageView userMarked, ImageView userpic) {
    this.root = root;
    this.defaultDelim = defaultDelim;
    this.recipient = recipient;
    this.sendType = sendType;
    this.container = container;
    this.startingTime = startingTime;
    this.state = state;
    this.userMarked = userMarked;
    this.userpic = userpic;
  }

  public LinearLayout getRoot() {
    return root;
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView throws
   * NullPointerException.
   */
  public static ReportDetailsItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so the layout root, not the parent, is returned. bind requires that
    // root to be a LinearLayout.
    View root = inflater.inflate(R.layout.report_details_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every child view is required. When the block is left, id always holds the lookup that failed.
   */
  public static ReportDetailsItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.default_delim;
      View defaultDelim = ViewBindings.findChildViewById(rootView, id);
      if (defaultDelim == null) {
        break missingId;
      }

      id = R.id.recipient;
      TextView recipient = ViewBindings.findChildViewById(rootView, id);
      if (recipient == null) {
        break missingId;
      }

      id = R.id.send_type;
      TextView sendType = ViewBindings.findChildViewById(rootView, id);
      if (sendType == null) {
        break missingId;
      }

      // The root doubles as container. This cast runs after the first three lookups, so a root
      // that is not a LinearLayout throws ClassCastException before any later missing view is
      // reported.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.start_sending_time;
      TextView startingTime = ViewBindings.findChildViewById(rootView, id);
      if (startingTime == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.user_marked;
      ImageView userMarked = ViewBindings.findChildViewById(rootView, id);
      if (userMarked == null) {
        break missingId;
      }

      id = R.id.userpic;
      ImageView userpic = ViewBindings.findChildViewById(rootView, id);
      if (userpic == null) {
        break missingId;
      }

      // root and container are the same object.
      return new ReportDetailsItemBinding((LinearLayout) rootView, defaultDelim, recipient,
          sendType, container, startingTime, state, userMarked, userpic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
