/*
 * Binds the request screen layout, a drawer layout containing a send button, three editable
 * fields, a label, a toolbar, an image and an expandable list used as the left drawer. inflate
 * creates the view tree and passes its root to bind. bind looks up eight child ids in a fixed
 * order and casts the root into drawerLayout. The first lookup that returns null stops the
 * sequence and produces a NullPointerException naming that id, so an instance exists only with
 * every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.zalneren.keywordmarketingautoresponder.R;

public final class RequestBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button sendButton;

  /**
   * The same object as rootView. bind assigns it by casting the root rather than by looking up a
   * child.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final ExpandableListView leftDrawer;

  @NonNull
  public final EditText nameField;

  @NonNull
  public final TextView textLabel;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView typeImage;

  @NonNull
  public final EditText userMessageField;

  private RequestBinding(@NonNull DrawerLayout rootView, @NonNull Button sendButton,
      @NonNull DrawerLayout drawerLayout, @NonNull EditText emailField,
      @NonNull ExpandableListView leftDrawer, @NonNull EditText nameField,
      @NonNull TextView textLabel, @NonNull Toolbar toolbar, @NonNull ImageView typeImage,
      @NonNull EditText userMessageField) {
    this.rootView = rootView;
    this.sendButton = sendButton;
    this.drawerLayout = drawerLayout;
    this.emailField = emailField;
    this.leftDrawer = leftDrawer;
    this.nameField = nameField;
    this.textLabel = textLabel;
    this.toolbar = toolbar;
    this.typeImage = typeImage;
    this.userMessageField = userMessageField;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root is inflated without parent layout
   * parameters and left detached.
   */
  @NonNull
  public static RequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Requires a non-null parent when attachToParent is true, since addView is called on it. The
   * inflater itself is never asked to attach, so it returns the layout root that bind expects.
   */
  @NonNull
  public static RequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btn_send;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // The cast comes after the send button lookup, so a missing btn_send is reported before a
      // root of the wrong type causes ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.email;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      // findChildViewById is generic, so the result is cast to ExpandableListView by this
      // assignment. A view with this id but of another type fails with ClassCastException, not
      // with the missing-view error.
      ExpandableListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.name;
      EditText nameField = ViewBindings.findChildViewById(rootView, id);
      if (nameField == null) {
        break missingId;
      }

      // The layout's text view must carry this id.
      id = R.id.text;
      TextView textLabel = ViewBindings.findChildViewById(rootView, id);
      if (textLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.type_image;
      ImageView typeImage = ViewBindings.findChildViewById(rootView, id);
      if (typeImage == null) {
        break missingId;
      }

      id = R.id.user_msg;
      EditText userMessageField = ViewBindings.findChildViewById(rootView, id);
      if (userMessageField == null) {
        break missingId;
      }

      return new RequestBinding((DrawerLayout) rootView, sendButton, drawerLayout, emailField,
          leftDrawer, nameField, textLabel, toolbar, typeImage, userMessageField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
