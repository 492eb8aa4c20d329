/*
 * Unit tests, all over fixed strings, of version ordering in FirmwareFile, of the file filtering
 * and name formatting in FirmwareFinder, and of the console-name checks in ModelMatcher.
 */
package com.weltalor.nautilus.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltalor.nautilus.model.FirmwareFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FirmwareFinderTest {

    /**
     * Three 430 files in numeric order, one 230 file and a blank name; the empty-model case below
     * expects the blank name to be left out, giving four results.
     */
    private static final String[] FILES = {"430_v1.2.bin", "430_v1.9.bin", "430_v1.10.bin", "230_v2.0.bin", " "};

    @Test
    public void versionsCompareAsNumbersPartByPart() {
        // As numbers 10 beats 9, though as text "1.10" sorts before "1.9".
        assertTrue(new FirmwareFile("430_v1.10.bin").compareTo(new FirmwareFile("1.9")) > 0);
        assertTrue(new FirmwareFile("1.9").compareTo(new FirmwareFile("430_v1.10")) < 0);
        // A missing part counts as 0, so 1.9 and 1.9.0 compare equal.
        assertEquals(0, new FirmwareFile("430_v1.9.bin").compareTo(new FirmwareFile("1.9.0")));
        assertEquals("", new FirmwareFile("unknown").getVersion());
        assertEquals("430_v1.10", FirmwareFinder.formatName("430_v1.10.bin"));
    }

    @Test
    public void filterKeepsTheModelsNewerVersionsOrAllWithoutACurrentOne() {
        FirmwareFinder finder = FirmwareFinder.INSTANCE;
        // Only the given model's versions above the current one stay, and they come back without
        // their .bin extension.
        assertEquals(Collections.singletonList("430_v1.10"), finder.filterFirmware(FILES, "430", new FirmwareFile("1.9")));
        assertEquals(Collections.emptyList(), finder.filterFirmware(FILES, "430", new FirmwareFile("1.10")));
        assertEquals(Arrays.asList("430_v1.2", "430_v1.9", "430_v1.10"), finder.filterFirmware(FILES, "430", new FirmwareFile("")));
        assertEquals(4, finder.filterFirmware(FILES, "", new FirmwareFile("")).size());
        // A null file list gives an empty list rather than an exception.
        assertEquals(Collections.emptyList(), finder.filterFirmware(null, "430", new FirmwareFile("")));
    }

    @Test
    public void consoleNamesNeedSchAndAModelCode() {
        assertTrue(ModelMatcher.isRSeries("SCH230"));
        assertTrue(ModelMatcher.isESeries("SCH 570E"));
        assertFalse(ModelMatcher.isESeries("Speaker 430"));
        assertFalse(ModelMatcher.isRSeries("SCH"));
        assertEquals("430", ModelMatcher.findModel("SCH 430i"));
    }
}
