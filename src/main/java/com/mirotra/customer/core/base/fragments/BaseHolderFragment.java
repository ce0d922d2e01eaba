/*
 * Screen that hosts sub-screens in its child fragment manager. Most navigation methods put the new
 * fragment into R.id.fragmentContainer and add a back stack entry, so Back returns to the previous
 * sub-screen; the tag given becomes both the fragment tag and the back stack name, which
 * popBackStackTo later matches. Each commit allows state loss, so a transaction made after the
 * state is saved still runs but may be lost on restore. Plain dialogs shown through showDialog are
 * tracked and dismissed when the view is destroyed.
 */
package com.mirotra.customer.core.base.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.activities.HostActivity;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that holds sub-screens in its child fragment manager, in R.id.fragmentContainer of its
 * own layout (inflated from the "layoutIdArg" argument).
 */
public abstract class BaseHolderFragment extends Fragment {

    /**
     * Dialogs opened through showDialog, kept so onDestroyView can close them.
     */
    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<DialogFragment> dialogFragments = new ArrayList<>();

    protected abstract String getScreenName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same "layoutIdArg" key as BaseFragment; a missing or 0 id gives no view.
        int layoutId = getArguments() != null ? getArguments().getInt("layoutIdArg") : 0;
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : null;
    }

    @Override
    public void onDestroyView() {
        // Any dialog still showing is dismissed here, so none stays on screen after this
        // fragment's view is gone; the list is then emptied for the next view.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        dialogFragments.clear();
        super.onDestroyView();
    }

    public boolean isFragmentReady() {
        // True only when the fragment is attached, has a view and its state is not yet saved,
        // which is when a normal commit or view update can be made.
        return isAdded() && getView() != null && !isStateSaved();
    }

    public HostActivity getHostActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof HostActivity ? (HostActivity) activity : null;
    }

    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public Fragment findFragmentByTag(String tag) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        // The parent manager is searched only when the fragment is added, because
        // getParentFragmentManager throws when the fragment belongs to no manager.
        if (fragment == null && isAdded()) {
            fragment = getParentFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

    public Fragment getCurrentFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        // Walks from the end of the list, so the most recently added fragment that is still
        // visible and not being removed wins; with none, the result is null.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * The tag doubles as the back stack name, so popBackStackTo(tag) can return to this entry
     * later.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void addFragment(Fragment fragment, String tag) {
        getChildFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void showFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    /**
     * Unlike the tagged overload, this goes through showScreen, so the fragment has no tag and its
     * back stack entry has no name.
     */
    public void showFragment(Fragment fragment) {
        showScreen(fragment);
    }

    public void pushFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag);
    }

    /**
     * With a null back stack name this entry can be undone by Back but not targeted by
     * popBackStackTo.
     */
    public void showScreen(Fragment fragment) {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Adds the fragment over this screen's whole root view instead of fragmentContainer; a root
     * without an id is given a generated one first, because a transaction needs a container id.
     * Without a view nothing happens.
     */
    public void showFullScreen(Fragment fragment) {
        View root = getView();
        if (root == null) {
            return;
        }
        if (root.getId() == View.NO_ID) {
            root.setId(View.generateViewId());
        }
        getChildFragmentManager().beginTransaction()
                .add(root.getId(), fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void popBackStackTo(String tag) {
        // Flag 0 pops the entries above the one named tag and keeps that entry itself.
        getChildFragmentManager().popBackStack(tag, 0);
    }

    public void replaceFragmentWithTag(Fragment fragment, String tag) {
        Fragment old = getChildFragmentManager().findFragmentByTag(tag);
        // Reuses the container the old fragment with this tag sits in, and falls back to
        // fragmentContainer when there is none. No back stack entry is added, so Back does not
        // undo the swap.
        int containerId = old != null && old.getId() != 0 ? old.getId() : R.id.fragmentContainer;
        getChildFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public void showDialog(Dialog dialog) {
        // A null dialog is ignored rather than tracked.
        if (dialog == null) {
            return;
        }
        dialogs.add(dialog);
        dialog.show();
    }

    public void showFragmentDialog(DialogFragment dialogFragment) {
        dialogFragments.add(dialogFragment);
    }
}
