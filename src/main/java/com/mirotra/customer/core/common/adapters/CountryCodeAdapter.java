/*
 * Lists countries as flag, name and dial code, and lets a fast-scroll bar jump between first
 * letters. addCountries appends the countries and records, in insertion order, the first position
 * for each letter. The two section lookups read that record; until it exists they return 0, and
 * getSections returns null. Sections come out right when the countries arrive grouped by first
 * letter.
 */
package com.mirotra.customer.core.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.mirotra.customer.core.common.misc.Country;
import com.yumasoft.ypos.sushismile.customer.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CountryCodeAdapter extends ArrayAdapter<Country> implements SectionIndexer {
    private final int layoutResId;
    private final HashMap<String, Integer> sectionIndexMap = new LinkedHashMap<>();
    private String[] sectionLabels;
    private Integer[] sectionPositions;

    public CountryCodeAdapter(Context context) {
        super(context, R.layout.country_li, android.R.id.text1);
        layoutResId = R.layout.country_li;
    }

    public void addCountries(List<Country> countries) {
        // Positions are counted from 0 within this call, so the index matches adapter positions
        // only when the adapter was empty beforehand.
        int i = 0;
        for (Country country : countries) {
            // substring(0, 1) throws on an empty name. Upper-casing uses the default locale, so a
            // lower-case initial joins its capital's section.
            String firstCharOfSectionName = country.name.substring(0, 1).toUpperCase(Locale.getDefault());
            if (!sectionIndexMap.containsKey(firstCharOfSectionName)) {
                sectionIndexMap.put(firstCharOfSectionName, i);
            }
            i++;
            add(country);
        }
        sectionLabels = new String[sectionIndexMap.size()];
        sectionPositions = new Integer[sectionIndexMap.size()];
        sectionIndexMap.keySet().toArray(sectionLabels);
        sectionIndexMap.values().toArray(sectionPositions);

        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {
        if (sectionLabels == null) return 0;
        // Sections 0 and below map to position 0. Larger indexes are clamped to the last section,
        // so with 3 labels, section 5 reads label 2. With no countries, the clamp gives -1 and the
        // array read throws.
        if (section <= 0) return 0;
        if (section >= sectionLabels.length) {
            section = sectionLabels.length - 1;
        }
        return sectionIndexMap.get(sectionLabels[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionPositions == null) return 0;
        // Starts are ascending, so scanning from the end finds the last section starting at or
        // before the position: with starts 0, 12 and 30, position 15 gives section 1.
        for (int i = sectionPositions.length - 1; i >= 0; i--) {
            if (position >= sectionPositions[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            view = layoutInflater.inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }
        TextView nameView = (TextView) view.findViewById(R.id.text1);
        TextView dialCodeView = (TextView) view.findViewById(R.id.text2);
        Country country = getItem(position);
        nameView.setText(country.flag + " " + country.name);
        dialCodeView.setText("+" + country.dialCode);
        return view;
    }
}
