/*
 * Binds one list row whose root is a ConstraintLayout. inflate builds the row from the
 * personalized_list_item layout and passes it to bind. bind looks up five required children in a
 * fixed order and stores them, with the root, in an immutable holder of public final fields. The
 * first child that cannot be found stops the lookup and is reported by resource name in a
 * NullPointerException, so a returned instance always has every field non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class PersonalizedListItemBinding {
    /**
     * Private, and reached only through getRoot.
     */
    private final ConstraintLayout rootView;
    public final View delim;
    /**
     * Same object as rootView: bind passes the root, cast to ConstraintLayout, for both
     * constructor arguments.
     */
    public final ConstraintLayout layout;
    public final TextView personalizedMessage;
    public final ImageView userMarked;
    public final TextView userName;
    public final ImageView userPic;

    private PersonalizedListItemBinding(ConstraintLayout constraintLayout, View view, ConstraintLayout constraintLayout2, TextView textView, ImageView imageView, TextView textView2, ImageView imageView2) {
        this.rootView = constraintLayout;
        this.delim = view;
        this.layout = constraintLayout2;
        this.personalizedMessage = textView;
        this.userMarked = imageView;
        this.userName = textView2;
        this.userPic = imageView2;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static PersonalizedListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attachToRoot false lets parent produce the root's
        // LayoutParams without adding it. When attachToParent is true, parent must be non-null or
        // addView below throws.
        View root = inflater.inflate(R.layout.personalized_list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PersonalizedListItemBinding bind(View rootView) {
        // id is reassigned before each lookup, so after a null result it names the failing view.
        // For example, if delim exists but personalized_message does not, the chain falls through
        // with id set to R.id.personalized_message.
        int id = R.id.delim;
        View view = ViewBindings.findChildViewById(rootView, R.id.delim);
        if (view != null) {
            // The cast runs only after delim is found, so a root of another type fails with
            // ClassCastException rather than the missing-view message.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
            id = R.id.personalized_message;
            TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.personalized_message);
            if (textView != null) {
                id = R.id.user_marked;
                ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.user_marked);
                if (imageView != null) {
                    id = R.id.user_name;
                    TextView textView2 = (TextView) ViewBindings.findChildViewById(rootView, R.id.user_name);
                    if (textView2 != null) {
                        id = R.id.userpic;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(rootView, R.id.userpic);
                        if (imageView2 != null) {
                            return new PersonalizedListItemBinding(constraintLayout, view, constraintLayout, textView, imageView, textView2, imageView2);
                        }
                    }
                }
            }
        }
        // getResourceName returns the full package:type/entry form, which is appended to the fixed
        // message text below.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
