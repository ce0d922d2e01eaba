/*
 * Builds the drawer's section list only from flags passed by the caller. It keeps no state of its
 * own and can be injected through the no-argument constructor.
 */
package com.mirotra.customer.core.common.models;

import com.mirotra.customer.core.common.models.MainSection;
import com.mirotra.customer.core.store.network.dtos.RegionDto;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Decides which sections the navigation drawer lists, in drawer order.
 */
public class MainSectionProvider {

    @Inject
    public MainSectionProvider() {
    }

    public List<MainSection> buildSections(boolean isInMultiStoreContext,
                                           boolean isAuthorizedUser,
                                           boolean isOutsideMultiStoreContext,
                                           boolean isInMultiRegionContext,
                                           boolean isMultiCompany,
                                           RegionDto selectedRegion,
                                           boolean isProfileVisible,
                                           boolean usePocketMenu) {
        List<MainSection> sections = new ArrayList<>();
        // REGIONS appears in a multi-region context, or in a multi-company setup once a region is
        // selected. For example, isMultiCompany true with selectedRegion null and no multi-region
        // context leaves it out.
        if (isInMultiRegionContext || (isMultiCompany && selectedRegion != null)) {
            sections.add(MainSection.REGIONS);
        }
        if (!usePocketMenu) {
            sections.add(MainSection.MENU);
        }
        // PROFILE is nested: it follows HISTORY and appears only for an authorized user whose
        // profile is visible.
        if (isAuthorizedUser) {
            sections.add(MainSection.HISTORY);
            if (isProfileVisible) {
                sections.add(MainSection.PROFILE);
            }
        }
        return sections;
    }
}
