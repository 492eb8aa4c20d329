/*
 * Maps a console model string to a known model code by substring matching, and tells whether a
 * model string belongs to one of two series.
 */
package com.weltalor.nautilus.firmware;

public class ModelMatcher {

    public static final String[] E_SERIES_MODELS = {"411", "430", "430i", "470", "510E", "570E"};
    public static final String[] R_SERIES_MODELS = {"130", "230", "230i", "510U", "510R", "570R"};

    public static String findModel(String model) {
        if (model == null) {
            return "";
        }

        // E codes are tried before R codes, each in array order, and the first one contained is
        // returned; so "SCH-430i" yields "430", because "430" comes before "430i".
        for (String e: E_SERIES_MODELS) {
            if (model.contains(e)) {
                return e;
            }
        }

        for (String r: R_SERIES_MODELS) {
            if (model.contains(r)) {
                return r;
            }
        }

        return "";
    }

    public static boolean isRSeries(String model) {
        // Both series checks also require "SCH" in the string.
        if (model != null && model.contains("SCH")) {
            for (String str : R_SERIES_MODELS) {
                if (model.contains(str)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isESeries(String model) {
        if (model != null && model.contains("SCH")) {
            for (String str : E_SERIES_MODELS) {
                if (model.contains(str)) {
                    return true;
                }
            }
        }

        return false;
    }
}
