/*
 * Builds and shows the navigation drawer. It has a header row, one row per MainSection returned by
 * the injected MainSectionProvider, and a final sign-in or logout row chosen by login state. The
 * constructor injects menuProvider and builds the rows; refreshMenu rebuilds them from new context
 * flags and redraws the whole list. Each row's ViewType id is used as the RecyclerView view type,
 * and onCreateViewHolder maps it back to a layout and holder class. Clicks on rows call back into
 * the HostActivity to open a section, log out or open sign-in.
 */
package com.mirotra.customer.core.common.adapters;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.base.activities.HostActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DeviceUtils;
import com.mirotra.customer.core.common.helpers.NavigationHelper;
import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.common.models.MainSectionProvider;
import com.mirotra.customer.core.store.network.dtos.RegionDto;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class NavDrawerAdapter extends RecyclerView.Adapter {

    @Inject
    MainSectionProvider menuProvider;

    private final HostActivity activity;
    private List<MenuEntry> items;

    public NavDrawerAdapter(
            HostActivity activity,
            boolean isInMultiStoreContext,
            boolean storeIsSelected,
            boolean regionIsSelected
    ) {
        // Injection must run before buildSections below, because menuProvider is null until the
        // injector sets it.
        Application.getInstance().inject(this);

        this.activity = activity;

        boolean isUserLoggedIn = PosAccount.isLoggedIn();
        boolean isMultiCompany = Application.getInstance().getConfig().isMultiCompany();

        // At construction, the multi-region flag is false, no region is passed, and profile
        // visibility always comes from DeviceUtils. refreshMenu can supply real values for all
        // three later.
        List<MainSection> sections = menuProvider.buildSections(
                isInMultiStoreContext,
                isUserLoggedIn,
                !regionIsSelected,
                false,
                isMultiCompany,
                null,
                DeviceUtils.isProfileVisible(),
                DeviceUtils.usePocketMenu()
        );

        this.items = buildItems(sections, isUserLoggedIn);
    }

    /**
     * The result always has at least two rows, header first and sign-in or logout last. For
     * example, 3 sections give 5 rows, with ITEM rows at positions 1 to 3.
     */
    private List<MenuEntry> buildItems(List<MainSection> sections, boolean isAuthorizedUser) {
        List<MenuEntry> tempItems = new ArrayList<>();
        // Header first, then one row per section, then the login or logout row
        tempItems.add(new MenuEntry());
        for (MainSection section : sections) {
            tempItems.add(new MenuEntry(section));
        }
        tempItems.add(new MenuEntry(isAuthorizedUser));
        return tempItems;
    }

    public void bindItem(BaseMenuViewHolder itemRow, int position) {
        itemRow.bind(items.get(position));
    }

    @Override
    public BaseMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getById returns null for an unknown id, which would make the next line throw. The id
        // arrives from getItemViewType, which returns the id of an existing ViewType.
        ViewType enumType = ViewType.getById(viewType);
        View v = LayoutInflater.from(activity).inflate(enumType.layoutId, parent, false);
        return enumType.getViewHolder(v, this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type.id;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void refreshMenu(
            boolean isInMultiStoreContext,
            boolean regionSelected,
            boolean isInMultiRegionContext,
            RegionDto selectedRegion,
            boolean isSubscriptionTypeCorrect
    ) {
        boolean isAuthorizedUser = PosAccount.isLoggedIn();
        boolean isMultiCompany = Application.getInstance().getConfig().isMultiCompany();
        // In multi-company mode, profile visibility follows the caller's subscription check;
        // otherwise it follows DeviceUtils, the same source the constructor uses.
        boolean isProfileVisible = isMultiCompany ? isSubscriptionTypeCorrect : DeviceUtils.isProfileVisible();

        // A selected region means the menu is not built as outside the multi-store context; with
        // regionSelected true, this passes false.
        boolean isOutsideMultiStoreContext = !regionSelected;

        boolean usePocketMenu = DeviceUtils.usePocketMenu();

        List<MainSection> sections = menuProvider.buildSections(
                isInMultiStoreContext,
                isAuthorizedUser,
                isOutsideMultiStoreContext,
                isInMultiRegionContext,
                isMultiCompany,
                selectedRegion,
                isProfileVisible,
                usePocketMenu
        );

        // The list is replaced wholesale with no diff against the old rows, which is why the full
        // data-set change is signalled.
        this.items = buildItems(sections, isAuthorizedUser);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns BaseMenuViewHolder subclasses.
        bindItem((BaseMenuViewHolder) holder, position);
    }

    /**
     * Each constant pairs a row layout with the holder class that binds it. The ids come from
     * declaration order (HEADER 0, ITEM 1, LOGOUT 2, LOGIN 3), so reordering the constants
     * renumbers the view types.
     */
    private enum ViewType {
        HEADER(R.layout.navdrawer_header) {
            @Override
            public BaseMenuViewHolder getViewHolder(View v, NavDrawerAdapter adapter) {
                return new HeaderViewHolder(v, adapter);
            }
        },
        ITEM(R.layout.navdrawer_li) {
            @Override
            public BaseMenuViewHolder getViewHolder(View v, NavDrawerAdapter adapter) {
                return new MenuItemViewHolder(v, adapter);
            }
        },
        LOGOUT(R.layout.navdrawer_li_logout) {
            @Override
            public BaseMenuViewHolder getViewHolder(View v, NavDrawerAdapter adapter) {
                return new LogoutViewHolder(v, adapter);
            }
        },
        LOGIN(R.layout.navdrawer_li_login) {
            @Override
            public BaseMenuViewHolder getViewHolder(View v, NavDrawerAdapter adapter) {
                return new SignInViewHolder(v, adapter);
            }
        };

        private final int layoutId;
        public int id;

        static ViewType getById(int id) {
            for (ViewType type : values()) {
                if (id == type.id) {
                    return type;
                }
            }
            return null;
        }

        ViewType(int layoutId) {
            this.layoutId = layoutId;
            // An enum constructor may not read the enum's own non-constant static fields, so the
            // running counter lives in a nested class that is initialized separately.
            this.id = IdCounter.nextId++;
        }

        abstract BaseMenuViewHolder getViewHolder(View v, NavDrawerAdapter adapter);

        private static class IdCounter {
            public static int nextId;
        }
    }

    /**
     * Only ITEM rows carry a MainSection; for header, login and logout rows, item stays null.
     */
    private class MenuEntry {
        ViewType type;
        MainSection item;

        MenuEntry() {
            type = ViewType.HEADER;
        }

        MenuEntry(MainSection item) {
            type = ViewType.ITEM;
            this.item = item;
        }

        /**
         * A logged-in user gets the logout row, and anyone else gets the sign-in row.
         */
        MenuEntry(boolean isLogged) {
            type = isLogged ? ViewType.LOGOUT : ViewType.LOGIN;
        }
    }

    /**
     * Subclasses look up their child views in bindViews and fill them in bind, which bindItem
     * calls with the entry at the bound position.
     */
    public abstract static class BaseMenuViewHolder extends BaseViewHolder {
        protected final NavDrawerAdapter adapter;

        public BaseMenuViewHolder(View view, NavDrawerAdapter adapter) {
            super(view);
            this.adapter = adapter;
        }

        abstract void bind(MenuEntry itemData);
    }

    public static class HeaderViewHolder extends BaseMenuViewHolder {

        public HeaderViewHolder(View view, NavDrawerAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void bindViews() { }

        @Override
        void bind(MenuEntry item) { }
    }

    public static class MenuItemViewHolder extends BaseMenuViewHolder {
        TextView labelView;
        ImageView iconView;
        View separatorView;

        public MenuItemViewHolder(View view, NavDrawerAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void bindViews() {
            labelView = (TextView) findView(R.id.item_label);
            iconView = (ImageView) findView(R.id.icon);
            separatorView = findView(R.id.item_separator);
        }

        private void onMenuItemClicked(MenuEntry item, View v) {
            adapter.activity.openSection(item.item, true);
        }

        @Override
        void bind(MenuEntry item) {
            // item.item is non-null here because this holder is only created for ITEM rows.
            labelView.setText(item.item.getLabelText(labelView.getContext()));
            iconView.setImageResource(item.item.drawableId);
            iconView.setColorFilter(itemView.getContext().getResources().getColor(R.color.navigation_icon_color), PorterDuff.Mode.MULTIPLY);
            // Holders are recycled, so the listener is set again on each bind and captures the
            // entry now shown rather than an earlier one.
            itemView.setOnClickListener(v -> onMenuItemClicked(item, v));
            // The separator line is shown only under the REGIONS row and hidden on every other
            // row.
            separatorView.setVisibility(item.item == MainSection.REGIONS ? View.VISIBLE : View.GONE);
        }
    }

    private static class LogoutViewHolder extends BaseMenuViewHolder {
        ImageView iconView;

        LogoutViewHolder(View view, NavDrawerAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void bindViews() {
            iconView = (ImageView) findView(R.id.icon);
        }


        private void onLogoutClicked(View v) {
            adapter.activity.requestLogout();
        }

        @Override
        void bind(MenuEntry item) {
            itemView.setOnClickListener(v -> onLogoutClicked(v));
            iconView.setColorFilter(itemView.getContext().getResources().getColor(R.color.navigation_icon_color), PorterDuff.Mode.MULTIPLY);
        }
    }

    private static class SignInViewHolder extends BaseMenuViewHolder {
        ImageView iconView;

        SignInViewHolder(View view, NavDrawerAdapter adapter) {
            super(view, adapter);
        }

        @Override
        protected void bindViews() {
            // The label is set once when views are looked up, because it is the same for every
            // sign-in row and bind never changes it.
            TextView labelView = (TextView) findView(R.id.item_label);
            labelView.setText(R.string.sign_in_button);
            iconView = (ImageView) findView(R.id.icon);
        }

        private void onSignInClicked(View v) {
            NavigationHelper.openSignIn(adapter.activity);
        }

        @Override
        void bind(MenuEntry item) {
            itemView.setOnClickListener(v -> onSignInClicked(v));
            iconView.setColorFilter(itemView.getContext().getResources().getColor(R.color.navigation_icon_color), PorterDuff.Mode.MULTIPLY);
        }
    }
}
