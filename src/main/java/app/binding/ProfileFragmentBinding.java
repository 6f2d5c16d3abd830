/*
 * Binds the profile screen layout. inflate builds it from profile_fragment, and bind resolves a
 * RecyclerView, a SwitchCompat, a divider view and an included toolbar whose own children are
 * wrapped by DeleteMarkToolbarBinding. Lookups run in a fixed order, and the first missing ID
 * aborts with a NullPointerException naming it, so a returned instance has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalneren.keywordmarketingautoresponder.R;

import androidx.viewbinding.ViewBindings;

public final class ProfileFragmentBinding {
    private final ConstraintLayout rootView;
    public final RecyclerView profilesList;
    public final SwitchCompat switchAllButton;
    public final View switchAllDelim;
    /**
     * Holds a nested binding for the toolbar subtree rather than a plain View, which gives direct
     * access to the toolbar's own child views.
     */
    public final DeleteMarkToolbarBinding toolbar;

    private ProfileFragmentBinding(ConstraintLayout constraintLayout, RecyclerView recyclerView, SwitchCompat switchCompat, View view, DeleteMarkToolbarBinding deleteMarkToolbarBinding) {
        this.rootView = constraintLayout;
        this.profilesList = recyclerView;
        this.switchAllButton = switchCompat;
        this.switchAllDelim = view;
        this.toolbar = deleteMarkToolbarBinding;
    }

    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static ProfileFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent here only supplies LayoutParams; the root is attached explicitly below, and
        // only when attachToParent is true, which then requires a non-null parent.
        View root = inflater.inflate(R.layout.profile_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ProfileFragmentBinding bind(View rootView) {
        // id tracks the lookup in progress. For example, if profiles_list and switch_all_button
        // resolve but switch_all_delim is absent, the exception names switch_all_delim.
        int id = R.id.profiles_list;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.profiles_list);
        if (recyclerView != null) {
            id = R.id.switch_all_button;
            SwitchCompat switchCompat = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.switch_all_button);
            if (switchCompat != null) {
                id = R.id.switch_all_delim;
                View view = ViewBindings.findChildViewById(rootView, R.id.switch_all_delim);
                if (view != null) {
                    id = R.id.toolbar;
                    View view2 = ViewBindings.findChildViewById(rootView, R.id.toolbar);
                    if (view2 != null) {
                        // The nested bind runs only after all four lookups succeed. If it throws,
                        // that exception reaches the caller as-is, without the missing-view
                        // message built below.
                        DeleteMarkToolbarBinding toolbarBinding = DeleteMarkToolbarBinding.bind(view2);
                        // The root is cast to ConstraintLayout only here, so a root of another
                        // type surfaces as ClassCastException once every child exists.
                        return new ProfileFragmentBinding((ConstraintLayout) rootView, recyclerView, switchCompat, view, toolbarBinding);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
