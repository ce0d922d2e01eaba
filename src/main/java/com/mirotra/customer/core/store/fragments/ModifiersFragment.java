/*
 * Builds an editor for one menu item in code and reports the result to the parent fragment. The
 * arguments are strings in a Bundle: the item and the optional order line as JSON, and the weight
 * as plain decimal text. createContent is shared with MenuItemFragment, and each host passes its
 * own close action: popping the back stack here, dismissing the dialog there. On confirm the typed
 * quantity and weight are parsed and wrapped with the line into ItemOptions. They are passed to
 * ModifiersListener.addMenuItem, and then the close action runs.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.model.ItemOptions;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;
import com.yumasoft.ypos.sushismile.customer.R;

import java.math.BigDecimal;

/**
 * A menu item to add to the order, or an order line to change: quantity (and weight for a
 * weightable item). Confirming hands the item to the parent screen's ModifiersListener.
 */
public class ModifiersFragment extends Fragment {

    /**
     * Implemented by the parent fragment. orderItemId is null when a new item is added and carries
     * the line's id when an existing line is edited.
     */
    public interface ModifiersListener {
        void addMenuItem(MenuItemVo menuItemVo, BigDecimal itemWeight, ItemOptions options, String itemUnit, String orderItemId);
    }

    public static ModifiersFragment newInstance(String menuItemJson, String currency, BigDecimal weight, OrderItem lineItem) {
        ModifiersFragment fragment = new ModifiersFragment();
        fragment.setArguments(arguments(menuItemJson, currency, weight, lineItem));
        return fragment;
    }

    /**
     * Null inputs are stored as null strings, which createContent reads back as absent. The weight
     * uses toPlainString, so 1E+1 is stored as 10 and parses back to the same value.
     */
    static Bundle arguments(String menuItemJson, String currency, BigDecimal weight, OrderItem lineItem) {
        Bundle args = new Bundle();
        args.putString("menu_item", menuItemJson);
        args.putString("currency", currency);
        args.putString("weight", weight != null ? weight.toPlainString() : null);
        args.putString("line_item", lineItem != null ? JsonUtils.toJson(lineItem) : null);
        return args;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Closes by popping the parent fragment manager's back stack. The white background is set
        // only for this full-fragment form, not for the dialog.
        View content = createContent(this, () -> getParentFragmentManager().popBackStack());
        content.setBackgroundColor(0xFFFFFFFF);
        return content;
    }

    static View createContent(Fragment fragment, Runnable onDone) {
        // requireArguments throws when the fragment was created without the bundle built by
        // arguments().
        Bundle args = fragment.requireArguments();
        // The menu item is required, because its name and weightable flag are read below without a
        // null check.
        MenuItemDto menuItem = JsonUtils.fromJson(args.getString("menu_item"), MenuItemDto.class);
        OrderItem lineItem = args.getString("line_item") != null
                ? JsonUtils.fromJson(args.getString("line_item"), OrderItem.class) : null;
        String currency = args.getString("currency");

        LinearLayout content = new LinearLayout(fragment.requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = fragment.getResources().getDimensionPixelSize(R.dimen.order_s_padding);
        content.setPadding(padding, padding, padding, padding);
        TextView name = new TextView(fragment.requireContext());
        name.setTextSize(20);
        name.setText(menuItem.name);
        content.addView(name);
        if (menuItem.description != null) {
            TextView description = new TextView(fragment.requireContext());
            description.setText(menuItem.description);
            content.addView(description);
        }
        // Its priceWithPromo is the price shown, and its quantity is overwritten with the typed
        // value on confirm.
        MenuItemVo itemVo = new MenuItemVo(menuItem);
        TextView price = new TextView(fragment.requireContext());
        price.setText(fragment.getString(R.string.modifiers_price,
                itemVo.priceWithPromo != null ? itemVo.priceWithPromo.toPlainString() : "", currency != null ? currency : ""));
        content.addView(price);

        EditText quantity = new EditText(fragment.requireContext());
        quantity.setId(R.id.modifiers_quantity);
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantity.setHint(R.string.modifiers_quantity);
        // Starts from the line's quantity when editing and that quantity is positive, otherwise
        // from 1. A line with quantity 0 therefore starts at 1.
        quantity.setText(String.valueOf(lineItem != null && lineItem.quantity > 0 ? lineItem.quantity : 1));
        content.addView(quantity);
        EditText weight = new EditText(fragment.requireContext());
        weight.setId(R.id.modifiers_weight);
        weight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        weight.setHint(R.string.modifiers_weight);
        // The weight field is always created but added to the layout only for weightable items.
        // For other items it is never read, because itemWeight stays null.
        weight.setText(args.getString("weight") != null ? args.getString("weight") : "1");
        if (menuItem.weightable) content.addView(weight);

        Button confirm = new Button(fragment.requireContext());
        confirm.setId(R.id.modifiers_confirm);
        // The label tells the user whether an existing line is being changed or a new item added.
        confirm.setText(lineItem != null ? R.string.modifiers_save : R.string.modifiers_add);
        confirm.setOnClickListener(v -> {
            BigDecimal itemWeight;
            try {
                // Values below 1 are raised to 1, so typing 0 gives 1. Empty text or a number too
                // large for an int throws NumberFormatException and lands in the catch below.
                itemVo.quantity = Math.max(1, Integer.parseInt(quantity.getText().toString().trim()));
                // new BigDecimal also throws NumberFormatException for empty or malformed text.
                // That error is shown on the quantity field as well, and nothing is added.
                itemWeight = menuItem.weightable ? new BigDecimal(weight.getText().toString().trim()) : null;
            } catch (NumberFormatException e) {
                quantity.setError(fragment.getString(R.string.modifiers_invalid));
                return;
            }
            // When the parent does not implement ModifiersListener, nothing is reported, but the
            // close action still runs.
            Fragment parent = fragment.getParentFragment();
            if (parent instanceof ModifiersListener) {
                // No modifiers are offered: the options carry the order line as it is, at no
                // extra price.
                ItemOptions options = new ItemOptions(JsonUtils.toJson(lineItem != null ? lineItem : new OrderItem()),
                        BigDecimal.ZERO, null);
                // The unit text is the formatted weight for weightable items and null otherwise.
                String unit = itemWeight != null ? fragment.getString(R.string.modifiers_weight_unit, itemWeight.toPlainString()) : null;
                ((ModifiersListener) parent).addMenuItem(itemVo, itemWeight, options, unit,
                        lineItem != null ? lineItem.orderItemId : null);
            }
            // Reached only after both values parsed, so a typing error keeps the editor open.
            onDone.run();
        });
        content.addView(confirm);

        // Wrapped in a scroll view so that a long description does not push the confirm button off
        // screen.
        ScrollView scroll = new ScrollView(fragment.requireContext());
        scroll.addView(content);
        return scroll;
    }
}
