/*
 * Holds one process-wide gatt table. init parses gatt.json from the assets into three maps: uuid
 * to service, uuid to characteristic with its ordered field names, and field name to byte size.
 * The three lookups read those maps. Every method is synchronized on the single instance, so a
 * lookup made while init runs waits until init returns. A lookup before init, or after a failed
 * one, can find nothing.
 */
package com.weltalor.nautilus.firmware;

import android.content.Context;
import android.util.Log;

import com.weltalor.nautilus.data.FieldInfo;
import com.weltalor.nautilus.data.FirmwareInfo;
import com.weltalor.nautilus.data.ServiceInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * The app's gatt table, loaded from assets/gatt.json: the services and characteristics the app
 * reads, and the byte size of each field of their values.
 */
public final class AppComponent {
    private static final String TAG = "AppComponent";
    private static final AppComponent INSTANCE = new AppComponent();

    private final Map<UUID, ServiceInfo> services = new HashMap<>();
    private final Map<UUID, FirmwareInfo> characteristics = new HashMap<>();
    /**
     * Keyed by field name alone, so a name listed under two characteristics keeps the size loaded
     * last.
     */
    private final Map<String, Integer> fieldSizes = new HashMap<>();

    private AppComponent() {
    }

    public static AppComponent getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the table; a table that can't be read leaves it empty and is logged.
     */
    public synchronized void init(Context context) {
        InputStream stream = null;
        try {
            stream = context.getAssets().open("gatt.json");
            // The \\A delimiter makes the whole asset one token. An empty asset makes next()
            // throw, and so do a missing key or a malformed uuid; every one of these lands in the
            // catch below.
            JSONArray serviceList = new JSONObject(new Scanner(stream, "UTF-8").useDelimiter("\\A").next()).getJSONArray("services");
            for (int i = 0; i < serviceList.length(); i++) {
                JSONObject service = serviceList.getJSONObject(i);
                UUID serviceUuid = UUID.fromString(service.getString("uuid"));
                // A service is put before its characteristics are parsed, so it stays in the map
                // even when one of them fails.
                services.put(serviceUuid, new ServiceInfo(serviceUuid));
                JSONArray characteristicList = service.getJSONArray("characteristics");
                for (int j = 0; j < characteristicList.length(); j++) {
                    JSONObject characteristic = characteristicList.getJSONObject(j);
                    JSONArray fieldList = characteristic.getJSONArray("fields");
                    List<FieldInfo> fields = new ArrayList<>();
                    for (int k = 0; k < fieldList.length(); k++) {
                        JSONObject field = fieldList.getJSONObject(k);
                        fields.add(new FieldInfo(field.getString("name")));
                        fieldSizes.put(field.getString("name"), field.getInt("size"));
                    }
                    UUID uuid = UUID.fromString(characteristic.getString("uuid"));
                    // A characteristic is put only after all its fields have parsed. An exception
                    // stops the loops at that point and leaves in place whatever was put before
                    // it.
                    characteristics.put(uuid, new FirmwareInfo(uuid, fields));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load the gatt table", e);
        } finally {
            // Runs in every outcome, including when open threw and stream is still null.
            IoUtils.closeQuietly(stream);
        }
    }

    public synchronized ServiceInfo findService(UUID uuid) {
        return services.get(uuid);
    }

    public synchronized FirmwareInfo findCharacteristic(UUID uuid) {
        return characteristics.get(uuid);
    }

    /**
     * The field's size in bytes; 0 for a field that takes the rest of the value.
     */
    public synchronized int getFieldSize(String name) {
        Integer size = fieldSizes.get(name);
        return size == null ? 0 : size;
    }
}
