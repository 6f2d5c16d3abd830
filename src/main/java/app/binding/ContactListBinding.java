/*
 * Wraps the contact_list layout in an object whose public final fields point straight at its
 * views, so callers never call findViewById themselves. An instance is made either by inflate,
 * which inflates the layout, optionally adds it to a parent and then binds it, or by bind on a
 * view that is already inflated. bind looks up every required view by id and stops at the first
 * one that is absent, throwing with that id's resource name. The constructor runs only after all
 * lookups succeed, so every field of a returned binding is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalneren.callsautoresponder.ui.CustomEditText;
import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class ContactListBinding {
  /**
   * Returned by getRoot. It is the same object as drawer, since both are taken from the root
   * passed to bind.
   */
  private final DrawerLayout rootView;

  public final Button addGroup;

  public final Button addsButton;

  public final TextView assignTitle;

  public final LinearLayout bottomButtons;

  public final Button cancelButton;

  public final ImageButton cancelSearchButton;

  public final ListView contactList;

  /**
   * Not found by id like the other fields. bind fills it with the root view itself, so it is
   * identical to the object returned by getRoot.
   */
  public final DrawerLayout drawer;

  public final ExpandableListView leftDrawer;

  public final CustomEditText messageTitle;

  public final EditText searchEdit;

  public final LinearLayout searchLayout;

  public final Toolbar toolbar;

  public final LinearLayout topButtons;

  /**
   * Private, so bind is the only way to create an instance, and each argument has already passed
   * its null check there.
   */
  private ContactListBinding(@NonNull DrawerLayout rootView, @NonNull Button addGroup,
      @NonNull Button addsButton, @NonNull TextView assignTitle,
      @NonNull LinearLayout bottomButtons, @NonNull Button cancelButton,
      @NonNull ImageButton cancelSearchButton, @NonNull ListView contactList,
      @NonNull DrawerLayout drawer, @NonNull ExpandableListView leftDrawer,
      @NonNull CustomEditText messageTitle, @NonNull EditText searchEdit,
      @NonNull LinearLayout searchLayout, @NonNull Toolbar toolbar,
      @NonNull LinearLayout topButtons) {
    this.rootView = rootView;
    this.addGroup = addGroup;
    this.addsButton = addsButton;
    this.assignTitle = assignTitle;
    this.bottomButtons = bottomButtons;
    this.cancelButton = cancelButton;
    this.cancelSearchButton = cancelSearchButton;
    this.contactList = contactList;
    this.drawer = drawer;
    this.leftDrawer = leftDrawer;
    this.messageTitle = messageTitle;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.toolbar = toolbar;
    this.topButtons = topButtons;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent. The inflated root therefore gets no layout params from a container and is
   * not attached to anything.
   */
  @NonNull
  public static ContactListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. With attach set
    // to true it would return the parent rather than the layout's own root, and bind needs that
    // root.
    View root = inflater.inflate(R.layout.contact_list, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null. A null parent makes this call throw
      // NullPointerException.
      parent.addView(root);
    }
    // Binding runs after any attachment, so the views are looked up in the same tree whether or
    // not the root was added to the parent.
    return bind(root);
  }

  @NonNull
  public static ContactListBinding bind(@NonNull View rootView) {
    // Set to each id just before its lookup. After a break it still holds the id of the view that
    // was missing, and the code after the block uses it for the message.
    int id;
    // A labeled block used as a jump target: any failed lookup breaks out to the throw below and
    // skips the return. Lookups run in a fixed order, so if add_group and toolbar are both absent,
    // only add_group is reported.
    missingId: {
      id = R.id.add_group;
      Button addGroup = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addGroup == null) {
        break missingId;
      }

      id = R.id.adds_btn;
      Button addsButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (addsButton == null) {
        break missingId;
      }

      id = R.id.assign_title;
      TextView assignTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (assignTitle == null) {
        break missingId;
      }

      id = R.id.bottom_buttons;
      LinearLayout bottomButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.cancel_Button;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancelSearchButton;
      ImageButton cancelSearchButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (cancelSearchButton == null) {
        break missingId;
      }

      id = R.id.contact_list;
      ListView contactList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      // ViewBindings.findChildViewById searches only the root's children and their descendants,
      // never the root itself, so the root is cast directly here instead of being looked up. A
      // root that is not a DrawerLayout fails with ClassCastException, not the missing-view
      // exception.
      DrawerLayout drawer = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ExpandableListView leftDrawer = (ExpandableListView) ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.message_title;
      CustomEditText messageTitle = (CustomEditText) ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.searchEdit;
      EditText searchEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_buttons;
      LinearLayout topButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (topButtons == null) {
        break missingId;
      }

      // Reached only if all thirteen lookups found a view. The root is passed both as rootView
      // and, through the drawer variable, as drawer.
      return new ContactListBinding((DrawerLayout) rootView, addGroup, addsButton, assignTitle,
          bottomButtons, cancelButton, cancelSearchButton, contactList, drawer, leftDrawer,
          messageTitle, searchEdit, searchLayout, toolbar, topButtons);
    }
    // Turns the numeric id into its full resource name, in the package:id/entry form, so the
    // message names the view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
