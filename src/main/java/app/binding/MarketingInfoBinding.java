/*
 * Inflates or wraps the marketing_info layout, rooted in a LinearLayout, and exposes a toolbar,
 * the top_info and top_info_desc texts, ten info_desc texts, six link_info texts and a close
 * button as final typed fields. inflate only creates the tree; bind does every lookup in one
 * labeled block and either returns a fully filled instance or throws with the first missing id.
 * Callers then read or update these views through the fields without looking them up again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class MarketingInfoBinding {
  /**
   * The view passed to bind, cast to LinearLayout; returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final TextView infoDesc1;

  /**
   * infoDesc10 is declared and looked up right after infoDesc1, not after infoDesc9, because the
   * checks in bind follow the id names ordered as text rather than by number.
   */
  @NonNull
  public final TextView infoDesc10;

  @NonNull
  public final TextView infoDesc2;

  @NonNull
  public final TextView infoDesc3;

  @NonNull
  public final TextView infoDesc4;

  @NonNull
  public final TextView infoDesc5;

  @NonNull
  public final TextView infoDesc6;

  @NonNull
  public final TextView infoDesc7;

  @NonNull
  public final TextView infoDesc8;

  @NonNull
  public final TextView infoDesc9;

  /**
   * The six linkInfo fields map to link_info_1 through link_info_6, which have an underscore
   * before the digit, unlike the info_desc ids.
   */
  @NonNull
  public final TextView linkInfo1;

  @NonNull
  public final TextView linkInfo2;

  @NonNull
  public final TextView linkInfo3;

  @NonNull
  public final TextView linkInfo4;

  @NonNull
  public final TextView linkInfo5;

  @NonNull
  public final TextView linkInfo6;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView topInfo;

  @NonNull
  public final TextView topInfoDesc;

  /**
   * Private, so bind is the only way to get an instance; it stores the twenty child references and
   * the root without checking them, since bind has already rejected any null.
   */
  private MarketingInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnClose,
      @NonNull TextView infoDesc1, @NonNull TextView infoDesc10, @NonNull TextView infoDesc2,
      @NonNull TextView infoDesc3, @NonNull TextView infoDesc4, @NonNull TextView infoDesc5,
      @NonNull TextView infoDesc6, @NonNull TextView infoDesc7, @NonNull TextView infoDesc8,
      @NonNull TextView infoDesc9, @NonNull TextView linkInfo1, @NonNull TextView linkInfo2,
      @NonNull TextView linkInfo3, @NonNull TextView linkInfo4, @NonNull TextView linkInfo5,
      @NonNull TextView linkInfo6, @NonNull Toolbar toolbar, @NonNull TextView topInfo,
      @NonNull TextView topInfoDesc) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.infoDesc1 = infoDesc1;
    this.infoDesc10 = infoDesc10;
    this.infoDesc2 = infoDesc2;
    this.infoDesc3 = infoDesc3;
    this.infoDesc4 = infoDesc4;
    this.infoDesc5 = infoDesc5;
    this.infoDesc6 = infoDesc6;
    this.infoDesc7 = infoDesc7;
    this.infoDesc8 = infoDesc8;
    this.infoDesc9 = infoDesc9;
    this.linkInfo1 = linkInfo1;
    this.linkInfo2 = linkInfo2;
    this.linkInfo3 = linkInfo3;
    this.linkInfo4 = linkInfo4;
    this.linkInfo5 = linkInfo5;
    this.linkInfo6 = linkInfo6;
    this.toolbar = toolbar;
    this.topInfo = topInfo;
    this.topInfoDesc = topInfoDesc;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarketingInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the tree comes back unattached and without parent layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarketingInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachment is asked for, it happens through
    // parent.addView, so bind always receives the inflated root and not the parent.
    View root = inflater.inflate(R.layout.marketing_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks twenty ids in a fixed order, and each step stores its id before the lookup, so on a null
   * the break leaves id on exactly that entry. Example: if info_desc3 and top_info are both
   * absent, the block exits at the fifth check (btn_close, info_desc1, info_desc10, info_desc2,
   * info_desc3) and the message names info_desc3.
   */
  @NonNull
  public static MarketingInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_close;
      Button btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.info_desc1;
      TextView infoDesc1 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc1 == null) {
        break missingId;
      }

      id = R.id.info_desc10;
      TextView infoDesc10 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc10 == null) {
        break missingId;
      }

      id = R.id.info_desc2;
      TextView infoDesc2 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc2 == null) {
        break missingId;
      }

      id = R.id.info_desc3;
      TextView infoDesc3 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc3 == null) {
        break missingId;
      }

      id = R.id.info_desc4;
      TextView infoDesc4 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc4 == null) {
        break missingId;
      }

      id = R.id.info_desc5;
      TextView infoDesc5 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc5 == null) {
        break missingId;
      }

      id = R.id.info_desc6;
      TextView infoDesc6 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc6 == null) {
        break missingId;
      }

      id = R.id.info_desc7;
      TextView infoDesc7 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc7 == null) {
        break missingId;
      }

      id = R.id.info_desc8;
      TextView infoDesc8 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc8 == null) {
        break missingId;
      }

      id = R.id.info_desc9;
      TextView infoDesc9 = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc9 == null) {
        break missingId;
      }

      id = R.id.link_info_1;
      TextView linkInfo1 = ViewBindings.findChildViewById(rootView, id);
      if (linkInfo1 == null) {
        break missingId;
      }

      id = R.id.link_info_2;
      TextView linkInfo2 = ViewBindings.findChildViewById(rootView, id);
      if (linkInfo2 == null) {
        break missingId;
      }

      id = R.id.link_info_3;
      TextView linkInfo3 = ViewBindings.findChildViewById(rootView, id);
      if (linkInfo3 == null) {
        break missingId;
      }

      id = R.id.link_info_4;
      TextView linkInfo4 = ViewBindings.findChildViewById(rootView, id);
      if (linkInfo4 == null) {
        break missingId;
      }

      id = R.id.link_info_5;
      TextView linkInfo5 = ViewBindings.findChildViewById(rootView, id);
      if (linkInfo5 == null) {
        break missingId;
      }

      id = R.id.link_info_6;
      TextView linkInfo6 = ViewBindings.findChildViewById(rootView, id);
      if (linkInfo6 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Typed as the appcompat Toolbar; a view with this id of another class fails with
      // ClassCastException at this assignment instead of the missing-view error.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_info;
      TextView topInfo = ViewBindings.findChildViewById(rootView, id);
      if (topInfo == null) {
        break missingId;
      }

      id = R.id.top_info_desc;
      TextView topInfoDesc = ViewBindings.findChildViewById(rootView, id);
      if (topInfoDesc == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeeded; the root must be a LinearLayout or the
      // cast throws.
      return new MarketingInfoBinding((LinearLayout) rootView, btnClose, infoDesc1, infoDesc10,
          infoDesc2, infoDesc3, infoDesc4, infoDesc5, infoDesc6, infoDesc7, infoDesc8, infoDesc9,
          linkInfo1, linkInfo2, linkInfo3, linkInfo4, linkInfo5, linkInfo6, toolbar, topInfo,
          topInfoDesc);
    }
    // Runs only after a break; id still holds the failing entry, and getResourceName turns it into
    // its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
