/*
 * Inflates or wraps the keyword_subscriptions_layout tree, whose root is a DrawerLayout, and
 * exposes the container for the buy_keywords_fragment view, the drawer and a nested toolbar
 * binding. bind checks buy_keywords_fragment and then the toolbar, and throws naming the first id
 * that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class KeywordSubscriptionsBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout buyKeywordsFragment;

  /**
   * Same object as the root; bind fills it from rootView rather than by id lookup.
   */
  @NonNull
  public final DrawerLayout drawer;

  @NonNull
  public final DeleteMarkToolbarBinding toolbarInfo;

  private KeywordSubscriptionsBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout buyKeywordsFragment, @NonNull DrawerLayout drawer,
      @NonNull DeleteMarkToolbarBinding toolbarInfo) {
    this.rootView = rootView;
    this.buyKeywordsFragment = buyKeywordsFragment;
    this.drawer = drawer;
    this.toolbarInfo = toolbarInfo;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeywordSubscriptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KeywordSubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.keyword_subscriptions_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeywordSubscriptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buy_keywords_fragment;
      FrameLayout buyKeywordsFragment = ViewBindings.findChildViewById(rootView, id);
      if (buyKeywordsFragment == null) {
        break missingId;
      }

      // The drawer is the root itself, so no lookup is done and this step can never report a
      // missing id; a root of another type throws ClassCastException here.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is handed to DeleteMarkToolbarBinding.bind, so anything thrown inside
      // that call leaves this bind before a binding is built.
      DeleteMarkToolbarBinding binding_toolbar = DeleteMarkToolbarBinding.bind(toolbar);

      return new KeywordSubscriptionsBinding((DrawerLayout) rootView, buyKeywordsFragment, drawer,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
