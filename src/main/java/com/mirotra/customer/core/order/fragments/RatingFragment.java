/*
 * Lets the user pick one to five whole stars. Send passes the rating to the presenter's rateOrder,
 * with the holder fragment as the OrderCallback, and closes the screen.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.order.presenters.OrderCallback;
import com.mirotra.customer.core.order.presenters.OrderHistoryView;
import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Star rating of a past order; the rating goes to the holder's presenter and the screen closes.
 */
public class RatingFragment extends Fragment {

    /**
     * rateOrder defaults to doing nothing, so an implementer that does not override it drops
     * ratings.
     */
    public interface Listener {
        default void rateOrder(Integer rating, OrderCallback callback) {
        }
    }

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = Panels.panel(this);
        RatingBar ratingBar = new RatingBar(requireContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // A wrap-content width makes the bar show exactly the five stars set above.
        content.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button send = new Button(requireContext());
        send.setText(R.string.rating_send);
        send.setOnClickListener(v -> {
            // With step size 1 the value is already whole, so rounding only turns it into an int,
            // e.g. 3.0 gives 3.
            int rating = Math.round(ratingBar.getRating());
            // No star chosen gives 0, which sends nothing and keeps the screen open.
            if (rating == 0) return;
            Fragment holder = getParentFragment();
            OrderHistoryView presenter = OrderHolderFragment.presenterOf(this);
            // The holder itself is the callback, so the rating is sent only when the parent is an
            // OrderHolderFragment and a presenter exists; otherwise it is dropped but the screen
            // still closes.
            if (presenter != null && holder instanceof OrderHolderFragment) {
                presenter.rateOrder(rating, (OrderHolderFragment) holder);
            }
            getParentFragmentManager().popBackStack();
        });
        content.addView(send);
        return content;
    }
}
