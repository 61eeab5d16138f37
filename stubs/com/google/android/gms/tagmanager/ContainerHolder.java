package com.google.android.gms.tagmanager;

import org.json.JSONObject;

/**
 * Stand-in for Tag Manager's ContainerHolder (no registry here serves Tag Manager): holds the
 * container that TagManager loaded.
 */
public class ContainerHolder {

    /**
     * Fields only; Tag Manager's ContainerHolder offers getContainer instead.
     */
    final String containerId;
    final JSONObject container;

    ContainerHolder(String containerId, JSONObject container) {
        this.containerId = containerId;
        this.container = container;
    }
}
