package com.weltalor.nautilus.data;

/**
 * One field of a characteristic's value, as listed in the app's gatt table.
 */
public class FieldInfo {
    private final String name;

    public FieldInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
