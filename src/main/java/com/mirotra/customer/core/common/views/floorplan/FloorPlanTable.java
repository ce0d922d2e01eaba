package com.mirotra.customer.core.common.views.floorplan;

import android.content.Context;
import android.view.View;

/**
 * One table drawn on a FloorPlan.
 */
public class FloorPlanTable extends View {
    public String tableId;

    public FloorPlanTable(Context context) {
        super(context);
    }
}
