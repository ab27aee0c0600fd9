/*
 * Checks BuildFingerprint's lists: each of the twelve runtime settings holds this JVM's system
 * property and its mapped description, and the build timestamp equals the build's epoch millis,
 * formatted.
 */
package com.myapp.games.dartmaster.web.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class BuildFingerprintTest {

    @Test
    public void runtimeValuesAreTheJvmsSystemProperties() {
        assertEquals(12, BuildFingerprint.RUNTIME_SETTINGS_LIST.size());
        for (BuildFingerprint.Setting setting : BuildFingerprint.RUNTIME_SETTINGS_LIST) {
            assertEquals(System.getProperty(setting.getKey()), setting.getValueDuringBuild());
            assertEquals(BuildFingerprint.KEY_DESCRIPTION_MAP.get(setting.getKey()), setting.getDescription());
        }
    }

    @Test
    public void buildTimeIsFormattedFromTheEpochValue() {
        long epochMillis = Long.parseLong(BuildFingerprint.BUILD_VALUE_MAP.get(BuildFingerprint.BUILD_UNIXTIME));
        // SimpleDateFormat uses the JVM's default time zone, so the expected text is in local
        // time.
        String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(epochMillis));
        assertEquals(expected, BuildFingerprint.BUILD_VALUE_MAP.get(BuildFingerprint.BUILD_TIMESTAMP));
        for (BuildFingerprint.Setting setting : BuildFingerprint.BUILD_SETTINGS_LIST) {
            assertEquals(BuildFingerprint.BUILD_VALUE_MAP.get(setting.getKey()), setting.getValueDuringBuild());
        }
    }
}
