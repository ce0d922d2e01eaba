package com.mirotra.customer.core.common.models;

import java.util.Date;

/**
 * Last known virtual-device info of a store, kept as JSON in PreferencesHelper under the store id.
 */
public class CachedStoreInfo {
    private Date lastUpdated;
    private String vdId;

    public CachedStoreInfo(String vdId) {
        this.vdId = vdId;
        this.lastUpdated = new Date();
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public String getVdId() {
        return vdId;
    }
}
