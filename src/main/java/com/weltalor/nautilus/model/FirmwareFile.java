package com.weltalor.nautilus.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A firmware version, from a bundled file's name (model_vVERSION.bin, such as 430_v1.10.bin) or
 * from the revision string a console reports (1.9). Versions compare as numbers, part by part.
 */
public class FirmwareFile implements Comparable<FirmwareFile> {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");

    private final String name;
    private final String version;

    public FirmwareFile(String name) {
        this.name = name;
        Matcher matcher = VERSION.matcher(name);
        version = matcher.find() ? matcher.group() : "";
    }

    /**
     * The dotted version in the name, or "" when it holds none.
     */
    public String getVersion() {
        return version;
    }

    /**
     * The name without its file extension; it stays part of the file's name.
     */
    public String getFormattedName() {
        return name.replaceFirst("\\.[A-Za-z]+$", "");
    }

    @Override
    public int compareTo(FirmwareFile other) {
        String[] mine = version.isEmpty() ? new String[0] : version.split("\\.");
        String[] theirs = other.version.isEmpty() ? new String[0] : other.version.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            long part = i < mine.length ? Long.parseLong(mine[i]) : 0;
            long otherPart = i < theirs.length ? Long.parseLong(theirs[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }
}
