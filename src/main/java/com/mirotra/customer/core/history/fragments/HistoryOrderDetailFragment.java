/*
 * Reads the order id from the arguments, asks a HistoryViewModel to load that order, and rebuilds
 * a vertical list of plain TextViews each time the view model publishes the order's rows. A second
 * observer shows or hides the error text from the view state. The review row becomes a five-star
 * RatingBar, which is editable only while the view model holds no reviews. A user's first star tap
 * locks the bar and submits that rating with an empty comment and no answers. Factory.create puts
 * the order id into the arguments that onViewCreated reads.
 */
package com.mirotra.customer.core.history.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mirotra.customer.core.history.ViewModel.HistoryViewModel;
import com.mirotra.customer.core.history.ViewModel.OrderDetailViewModel;
import com.mirotra.customer.core.history.ViewModel.OrderHistoryViewModelFactory;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The old history order screen (no map): the order's rows as plain text, a star bar to rate an
 * order that has no review yet, and the repeat-order button.
 */
public class HistoryOrderDetailFragment extends Fragment {
    /**
     * Factory's constructor is private, so callers build this fragment through this shared
     * instance.
     */
    public static final Factory FACTORY = new Factory();
    /**
     * Bundle key that Factory.create writes and onViewCreated reads.
     */
    private static final String ORDER_ID = "orderId";

    /**
     * Assigned in onViewCreated; addRating and the repeat button use it, so they assume the view
     * has been created.
     */
    private HistoryViewModel viewModel;
    /**
     * Container that showRows clears and refills; addText and addRating append their views here.
     */
    private LinearLayout rowsView;
    private TextView errorView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_order_detail_f, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rowsView = view.findViewById(R.id.history_detail_rows);
        errorView = view.findViewById(R.id.history_detail_error);
        Button repeatButton = view.findViewById(R.id.history_detail_repeat);
        // The provider is scoped to this fragment, so the same HistoryViewModel outlives
        // configuration changes; the factory gets both the context and the hosting activity.
        viewModel = new ViewModelProvider(this, new OrderHistoryViewModelFactory(requireContext(), requireActivity()))
                .get(HistoryViewModel.class);
        // Both observers follow the view lifecycle, so they stop when the view is destroyed and
        // never write to views from an old view.
        viewModel.getOrderDetailLiveData().observe(getViewLifecycleOwner(), this::showRows);
        viewModel.getViewStateLiveData().observe(getViewLifecycleOwner(), this::showState);
        repeatButton.setOnClickListener(v -> viewModel.repeatOrder());
        // With no arguments, or no id in them, loadOrder is still called, with an empty string.
        Bundle args = getArguments();
        String orderId = args != null ? args.getString(ORDER_ID) : null;
        viewModel.loadOrder(orderId != null ? orderId : "");
    }

    /**
     * Only ErrorState shows its message; every other state, null included, hides the error text.
     */
    private void showState(OrderDetailViewModel.ViewState state) {
        if (state instanceof OrderDetailViewModel.ViewState.ErrorState) {
            errorView.setText(((OrderDetailViewModel.ViewState.ErrorState) state).getMessage());
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Each emission replaces the whole list: clearing first keeps rows from piling up across
     * updates. A null list leaves the container empty, and row types without a branch below are
     * skipped.
     */
    private void showRows(List<HistoryViewModel.HistoryListItem> rows) {
        rowsView.removeAllViews();
        for (HistoryViewModel.HistoryListItem row : rows != null ? rows : Collections.<HistoryViewModel.HistoryListItem>emptyList()) {
            if (row instanceof HistoryViewModel.Item.Header) {
                HistoryViewModel.Item.Header header = (HistoryViewModel.Item.Header) row;
                // A header gives two lines: the order number, then the store name and date joined
                // by join.
                addText(getString(R.string.history_order_number, header.getOrderId() != null ? header.getOrderId() : ""));
                addText(join(header.getStoreName(), formatDate(header.getDate())));
            } else if (row instanceof HistoryViewModel.Item.Product) {
                HistoryViewModel.Item.Product product = (HistoryViewModel.Item.Product) row;
                // Quantity and name come from the history_item_quantity string, followed by the
                // price. A price of 12.50 prints as "12.5".
                addText(join(getString(R.string.history_item_quantity, product.getQuantity(),
                        product.getName() != null ? product.getName() : ""), formatAmount(product.getPrice())));
            } else if (row instanceof HistoryViewModel.Item.Service) {
                HistoryViewModel.Item.Service service = (HistoryViewModel.Item.Service) row;
                // A service row is labelled by the service's display name for this context,
                // followed by its amount.
                addText(join(service.getService().displayName(requireContext()), formatAmount(service.getService().amount)));
            } else if (row instanceof HistoryViewModel.Item.Status) {
                HistoryViewModel.Item.Status status = (HistoryViewModel.Item.Status) row;
                addText(join(status.getStatus(), formatDate(status.getCreated())));
            } else if (row instanceof HistoryViewModel.Item.Total) {
                addText(join(getString(R.string.history_total), formatAmount(((HistoryViewModel.Item.Total) row).getAmount())));
            } else if (row instanceof HistoryViewModel.Item.Review) {
                addRating(((HistoryViewModel.Item.Review) row).getRating());
            }
        }
    }

    private void addRating(float rating) {
        // Whether the order counts as reviewed depends on the view model's review list being
        // non-empty, not on the rating value. It picks the label and makes the bar read-only.
        boolean reviewed = !viewModel.getReviews().isEmpty();
        addText(getString(reviewed ? R.string.review_order_label_left : R.string.details_order_rate));
        RatingBar bar = new RatingBar(requireContext());
        // Five stars with whole-star steps, so a tap yields 1 to 5.
        bar.setNumStars(5);
        bar.setStepSize(1f);
        bar.setRating(rating);
        bar.setIsIndicator(reviewed);
        bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setRating above runs before this listener is attached, so it does not trigger a submit.
        bar.setOnRatingBarChangeListener((ratingBar, value, fromUser) -> {
            // fromUser ignores changes made in code, and value > 0 ignores clearing to zero. The
            // bar is locked before submitting, so a second tap cannot send another review.
            if (fromUser && value > 0) {
                ratingBar.setIsIndicator(true);
                // No comment and an empty answer map, so the request carries an empty answers
                // list.
                viewModel.submitReview(value, "", Collections.<String, Integer>emptyMap());
            }
        });
        rowsView.addView(bar);
    }

    private void addText(String text) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        // Padding is in raw pixels, not dp.
        view.setPadding(0, 8, 0, 8);
        rowsView.addView(view);
    }

    /**
     * An empty or null side is dropped: join(null, "5") gives "5", join("Total", "5") gives "Total
     * 5" with four spaces, and two nulls give "".
     */
    private static String join(String left, String right) {
        if (left == null || left.isEmpty()) return right != null ? right : "";
        if (right == null || right.isEmpty()) return left;
        return left + "    " + right;
    }

    /**
     * stripTrailingZeros alone can yield exponent form (100.00 becomes 1E+2); toPlainString turns
     * that back into "100". Null gives "".
     */
    private static String formatAmount(BigDecimal amount) {
        return amount != null ? amount.stripTrailingZeros().toPlainString() : "";
    }

    private static String formatDate(Date date) {
        // Medium date and short time in the default locale; null gives "".
        return date != null ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date) : "";
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Stores the id, null included, under ORDER_ID; onViewCreated turns a null id into "".
         */
        public HistoryOrderDetailFragment create(String orderId) {
            HistoryOrderDetailFragment fragment = new HistoryOrderDetailFragment();
            Bundle args = new Bundle();
            args.putString(ORDER_ID, orderId);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
