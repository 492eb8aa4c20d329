package com.weltalor.nautilus.data;

import java.util.UUID;

/**
 * A service of the app's gatt table.
 */
public class ServiceInfo {
    private final UUID uuid;

    public ServiceInfo(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }
}
