package com.weltalor.nautilus.firmware;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.weltalor.nautilus.model.FirmwareFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class FirmwareFinder {
    private static final String TAG = "FirmwareFinder";

    /**
     * Single shared instance, created once in the static initializer; listFirmware calls
     * filterFirmware through it.
     */
    public static final FirmwareFinder INSTANCE;

    private FirmwareFinder() {
    }

    static {
        INSTANCE = new FirmwareFinder();
    }

    // returns the formatted name of a firmware file name
    public static final String formatName(String fileNameString) {
        FirmwareFile firmwareFile = new FirmwareFile(fileNameString);
        return firmwareFile.getFormattedName();
    }

    // function to list available firmwares for the device
    public static final ArrayList<String> listFirmware(Context context, String current, String consoleModel) {
        // An unrecognised or null console model yields "" here.
        String model = ModelMatcher.findModel(consoleModel);
        FirmwareFile currentFile = new FirmwareFile(current);
        ArrayList<String> filesList = new ArrayList<String>();

        try {
            // list all files and directories in the firmware dir in the apk assets
            String[] assetList = context.getAssets().list("firmware");
            // If listing or filtering throws, nothing is added, so the caller gets an empty list
            // instead of an exception.
            filesList.addAll(FirmwareFinder.INSTANCE.filterFirmware(assetList, model, currentFile));
        } catch (Exception e) {
            Log.e(TAG, "Unable to parse firmware versions", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(context, "Failed to parse firmware version " + current, Toast.LENGTH_LONG).show();
        }

        // latest version first
        Collections.sort(filesList, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return new FirmwareFile(second).compareTo(new FirmwareFile(first));
            }
        });
        return filesList;
    }

    /**
     * A null firmwareList gives an empty list. Entries come back as formatted names, not raw asset
     * file names.
     */
    public final ArrayList<String> filterFirmware(String[] firmwareList, String consoleModel, FirmwareFile currentFile) {
        ArrayList<String> filesList = new ArrayList<String>();

        // add each firmwareList item to filesList if it is a valid version based on
        // 1) matches console model and
        // 2) if version is newer than current version

        if (firmwareList != null) {
            // loop through each item in the firmwareList
            for (String fileName : firmwareList) {

                // check that the item is not empty and matches the console model
                if (!(fileName == null || fileName.trim().isEmpty()) && (consoleModel.trim().isEmpty() || fileName.contains(consoleModel))) {

                    FirmwareFile candidate = new FirmwareFile(fileName);
                    // With an empty current version no candidate is skipped, so every model match
                    // is listed; otherwise only strictly newer versions remain.
                    if (currentFile.getVersion().length() > 0 && candidate.compareTo(currentFile) <= 0) {
                        // skip this candidate as it is older than or equal current
                    } else {
                        filesList.add(candidate.getFormattedName());
                    }
                }
            }

            return filesList;
        }

        return filesList;
    }
}
