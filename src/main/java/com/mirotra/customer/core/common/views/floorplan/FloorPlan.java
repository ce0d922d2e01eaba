package com.mirotra.customer.core.common.views.floorplan;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A floor plan of one store area; its tables are FloorPlanTable views.
 */
public class FloorPlan extends FrameLayout {
    public String floorPlanId;

    public FloorPlan(Context context) {
        super(context);
    }
}
