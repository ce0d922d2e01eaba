/*
 * Each section carries a label string resource, a drawable resource for its icon and a tag string;
 * getLabelText resolves the label through the given context.
 */
package com.mirotra.customer.core.common.models;

import android.content.Context;

import com.yumasoft.ypos.sushismile.customer.R;

/**
 * Top-level sections of the navigation drawer. tag is the fragment tag of the section's screen.
 */
public enum MainSection {
    /**
     * Constants are declared in the same order in which MainSectionProvider adds them.
     */
    REGIONS(R.string.section_regions, R.drawable.ic_section_regions, "RegionsSection"),
    MENU(R.string.section_menu, R.drawable.ic_section_menu, "MenuSection"),
    HISTORY(R.string.section_history, R.drawable.ic_section_history, "HistorySection"),
    PROFILE(R.string.section_profile, R.drawable.ic_section_profile, "ProfileSection");

    public final int labelRes;
    public final int drawableId;
    public final String tag;

    MainSection(int labelRes, int drawableId, String tag) {
        this.labelRes = labelRes;
        this.drawableId = drawableId;
        this.tag = tag;
    }

    public CharSequence getLabelText(Context context) {
        return context.getString(labelRes);
    }
}
