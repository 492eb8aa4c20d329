package com.weltalor.nautilus.ble.converter;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Interface for a converter of BLE characteristics.
 */
public interface CharacteristicConverter<T> {
    /**
     * Converts the given characteristic into the given object type.
     * @param characteristic The characteristic to convert.
     * @return The converted object.
     */
    T convert(BluetoothGattCharacteristic characteristic);
}
