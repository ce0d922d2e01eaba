/*
 * Shows the server's regions in a RecyclerView built in code and makes a tapped region the
 * session's current one. The regions request is subscribed in onCreateView and unsubscribed in
 * onDestroyView, so results do not reach a torn-down view. The session's region is read when the
 * list arrives, to mark the checked row, and written on selection, after which a HostActivity
 * refreshes its menu.
 */
package com.mirotra.customer.core.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.activities.HostActivity;
import com.mirotra.customer.core.common.adapters.OnItemSelectedListener;
import com.mirotra.customer.core.common.adapters.RegionListAdapter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.SessionManager;
import com.mirotra.customer.core.common.network.ErrorHandler;
import com.mirotra.customer.core.store.network.dtos.RegionDto;

import rx.Subscription;

/** The regions section: the server's regions, the session's one checked; a tapped one becomes the session's. */
public class RegionListFragment extends Fragment implements OnItemSelectedListener {
    /**
     * The adapter is created once per fragment and outlives view recreation. It calls back
     * onSelected with a row position.
     */
    private final RegionListAdapter adapter = new RegionListAdapter(this);
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        subscription = Application.getInstance().getStoreService().getRegions().subscribe(regions -> {
            // The checked row is matched by region id; a null id means no row is checked.
            RegionDto selected = session().getRegion();
            adapter.setRegions(regions, selected != null ? selected.id : null);
        }, e -> ErrorHandler.showError(e, getContext()));
        return list;
    }

    @Override
    public void onSelected(int position) {
        // The position indexes the list last passed to setRegions.
        session().setRegion(adapter.getRegion(position));
        if (getActivity() instanceof HostActivity) {
            ((HostActivity) getActivity()).refreshMenu();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the subscribe in onCreateView; each new view makes a new subscription, so
        // each destroyed view must release its own.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    private static SessionManager session() {
        return Application.getAppComponent().getSessionManager();
    }
}
