package com.zenneren.utils;

/**
 * Told about an "update" broadcast: what changed (type) and the primary key of the changed row.
 */
public interface OnUpdateListener {
    void onUpdate(int type, String id);
}
