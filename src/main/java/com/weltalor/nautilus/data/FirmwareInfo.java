package com.weltalor.nautilus.data;

import java.util.List;
import java.util.UUID;

/**
 * A characteristic of the app's gatt table and the fields of its value, in order.
 */
public class FirmwareInfo {
    private final UUID uuid;
    private final List<FieldInfo> fields;

    public FirmwareInfo(UUID uuid, List<FieldInfo> fields) {
        this.uuid = uuid;
        this.fields = fields;
    }

    public UUID getUuid() {
        return uuid;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }
}
