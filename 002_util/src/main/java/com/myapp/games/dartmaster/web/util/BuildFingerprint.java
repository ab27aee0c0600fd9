/*
 * Publishes a fixed table of values recorded at build time, each with a key and a description, as
 * unmodifiable lists and maps. For the keys that are also JVM system properties, it reads the
 * current values into a parallel runtime list and map. The static initializer fills every public
 * collection once, when the class loads. The build timestamp is turned from epoch millis into text
 * in the time zone that is in effect at that moment.
 */
package com.myapp.games.dartmaster.web.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("unused")
public final class BuildFingerprint {

    /**
     * The public collections are assigned only in the static block and are read-only. The BUILD_
     * collections follow the table's row order. The RUNTIME_ collections hold only the
     * system-property subset.
     */
    public final static List<Setting> BUILD_SETTINGS_LIST;
    public final static List<String> RUNTIME_SETTINGS_KEYS;
    public final static List<String> BUILD_SETTINGS_KEYS;
    public final static Map<String, String> BUILD_VALUE_MAP;
    public final static List<Setting> RUNTIME_SETTINGS_LIST;
    public final static Map<String, String> RUNTIME_VALUE_MAP;
    public final static Map<String, String> KEY_DESCRIPTION_MAP;

    /**
     * Immutable key, description and value triple. Its constructor is private, so only this class
     * creates instances.
     */
    public static final class Setting {

        // -------- POJO definition ----------

        final private String key;
        /**
         * In runtime Settings this holds the value read from System.getProperty, not the build
         * value, and it may be null.
         */
        final private String valueDuringBuild;
        final private String description;

        /**
         * The parameter order is key, description, value, which differs from the field order.
         * Callers must pass the arguments in this order.
         */
        private Setting(String key, String description, String valueDuringBuild) {
            this.key = key;
            this.valueDuringBuild = valueDuringBuild;
            this.description = description;
        }

        public String getKey() {
            return key;
        }

        public String getValueDuringBuild() {
            return valueDuringBuild;
        }

        public String getDescription() {
            return description;
        }

    }

    // -------- Constant key values of the build fingerprint data ----------

    public static final String PROJECT_NAME = "project.name";
    public static final String PROJECT_GROUP_ID = "project.groupId";
    public static final String PROJECT_VERSION = "project.version";
    public static final String PROJECT_ARTIFACT_ID = "project.artifactId";
    public static final String BUILD_TIMESTAMP = "build.timestamp";
    public static final String BUILD_UNIXTIME = "build.timestamp.unix";
    public static final String BUILD_GIT_REVISION = "build.git.revision";
    public static final String BUILD_GIT_BRANCH = "build.git.branch";
    public static final String USER_NAME = "user.name";
    public static final String USER_DIR = "user.dir";
    public static final String OS_NAME = "os.name";
    public static final String OS_ARCH = "os.arch";
    public static final String OS_VERSION = "os.version";
    public static final String JAVA_SPEC_VERSION = "java.specification.version";
    public static final String JAVA_VERSION = "java.version";
    public static final String JAVA_CLASS_VERSION = "java.class.version";
    public static final String JAVA_HOME = "java.home";
    public static final String JAVA_VM_NAME = "java.vm.name";
    public static final String JAVA_VM_VENDOR = "java.vm.vendor";
    public static final String JAVA_VM_VERSION = "java.vm.version";

    // -------- Static values of the build -----------

    final private static String epochTimestamp = "1708471767369";
    /**
     * Must be declared before the table below, because static fields are initialized in textual
     * order. If the table came first, its BUILD_TIMESTAMP row would capture null. The result
     * depends on the default time zone of the JVM that loads the class, not the one where the
     * build ran.
     */
    final private static String buildTimestamp = formatTimestamp(epochTimestamp);

    // key, description and value during the build
    final private static String[][] staticPropertiesKeysDefaultsAndDescriptions = {
            { PROJECT_NAME, "Maven project name", "Dartmaster Wicket Web Application" },
            { PROJECT_GROUP_ID, "Maven project groupId", "com.myapp.games" },
            { PROJECT_VERSION, "Maven project version", "1.0-SNAPSHOT" },
            { PROJECT_ARTIFACT_ID, "Maven project artifactId", "dartmaster-web" },
            { BUILD_GIT_REVISION, "Git revision hash", "7124c2265d9cf5533b4d822bcfff28e09d800584" },
            { BUILD_GIT_BRANCH, "Git branch name", "feature/mensch-aergere-dich-nicht" },
            { BUILD_TIMESTAMP, "Build local time", buildTimestamp },
            { BUILD_UNIXTIME, "Build local time (unix millis)", epochTimestamp },
            { USER_NAME, "User's account name", "builder" },
            { USER_DIR, "User's current working directory", "C:\\Users\\builder\\w\\dartmaster" },
            { OS_NAME, "Operating system name", "Windows 11" },
            { OS_ARCH, "Operating system architecture", "amd64" },
            { OS_VERSION, "Operating system version", "10.0" },
            { JAVA_SPEC_VERSION, "JRE specification version", "1.8" },
            { JAVA_VERSION, "JRE version", "1.8.0_392" },
            { JAVA_CLASS_VERSION, "Java class format version number", "52.0" },
            { JAVA_HOME, "Java installation directory", "C:\\Users\\builder\\.jdks\\corretto-1.8.0_392\\jre" },
            { JAVA_VM_NAME, "JVM implementation name", "OpenJDK 64-Bit Server VM" },
            { JAVA_VM_VENDOR, "JVM vendor", "Amazon.com Inc." },
            { JAVA_VM_VERSION, "JVM implementation version", "25.392-b08" }
    };

    /**
     * Only these keys are looked up with System.getProperty. The project and build keys have no
     * runtime counterpart. The list is also exposed as RUNTIME_SETTINGS_KEYS.
     */
    final private static List<String> SYSTEM_PROPERTY_KEYS = Collections.unmodifiableList(Arrays.asList(
            USER_NAME,
            USER_DIR,
            OS_NAME,
            OS_ARCH,
            OS_VERSION,
            JAVA_SPEC_VERSION,
            JAVA_VERSION,
            JAVA_CLASS_VERSION,
            JAVA_HOME,
            JAVA_VM_NAME,
            JAVA_VM_VENDOR,
            JAVA_VM_VERSION
    ));

    static {
        // Each table row is read as index 0 for the key, 1 for the description and 2 for the
        // value.
        final List<Setting> buildSettingsList = new ArrayList<>();
        final List<Setting> runtimeSettingsList = new ArrayList<>();
        // LinkedHashMap keeps the table's row order when the maps are iterated. A duplicate key
        // would overwrite the earlier map entry but still appear twice in the lists.
        final Map<String, String> buildValueMap = new LinkedHashMap<>();
        final Map<String, String> descriptionMap = new LinkedHashMap<>();
        final List<String> buildFingerprintKeysList = new ArrayList<>();
        final Map<String, String> runtimeValueMap = new LinkedHashMap<>();
        for (String[] metaData : staticPropertiesKeysDefaultsAndDescriptions) {
            String propertyKey = metaData[0];
            String propertyDescription = metaData[1];
            String propertyValue = metaData[2];
            Setting setting = new Setting(propertyKey, propertyDescription, propertyValue);
            buildSettingsList.add(setting);
            buildValueMap.put(propertyKey, propertyValue);
            descriptionMap.put(propertyKey, propertyDescription);
            buildFingerprintKeysList.add(propertyKey);
            // This is a linear scan of the twelve system-property keys for each row, which is fine
            // for a table of this size.
            if (SYSTEM_PROPERTY_KEYS.contains(propertyKey)) {
                // collect runtime properties
                // Null when the property is absent. That null ends up in both the runtime map and
                // the runtime Setting.
                String sysPropValue = System.getProperty(propertyKey);
                runtimeValueMap.put(propertyKey, sysPropValue);
                Setting sysPropSetting = new Setting(propertyKey, propertyDescription, sysPropValue);
                runtimeSettingsList.add(sysPropSetting);
            }
        }

        BUILD_SETTINGS_LIST = Collections.unmodifiableList(buildSettingsList);
        RUNTIME_SETTINGS_LIST = Collections.unmodifiableList(runtimeSettingsList);
        BUILD_SETTINGS_KEYS = Collections.unmodifiableList(buildFingerprintKeysList);
        // No new wrapper is needed here, because SYSTEM_PROPERTY_KEYS is already unmodifiable. Its
        // order matches the order of those keys in the table.
        RUNTIME_SETTINGS_KEYS = SYSTEM_PROPERTY_KEYS;
        BUILD_VALUE_MAP = Collections.unmodifiableMap(buildValueMap);
        RUNTIME_VALUE_MAP = Collections.unmodifiableMap(runtimeValueMap);
        KEY_DESCRIPTION_MAP = Collections.unmodifiableMap(descriptionMap);
    }


    /**
     * Parses the text as epoch milliseconds and converts it to a LocalDateTime in the default
     * zone. It then prints the ISO local date, a space and the ISO local time. The
     * case-insensitive setting affects only parsing, so it has no effect on the output.
     */
    static private String formatTimestamp(String unixTimestamp) {
        String timestamp = null;
        try {
            long epochMillis = Long.parseLong(unixTimestamp);
            LocalDateTime time = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), TimeZone.getDefault().toZoneId());
            DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .parseCaseInsensitive()
                .append(DateTimeFormatter.ISO_LOCAL_DATE)
                .appendLiteral(' ')
                .append(DateTimeFormatter.ISO_LOCAL_TIME)
                .toFormatter();
            // The fraction printed depends on the millis. For example, a value ending in 369 gives
            // a time ending in ".369", while a value with zero millis prints no fraction.
            timestamp = formatter.format(time);
        }
        catch (NumberFormatException e) {
            // ignore, timestamp remains null
        }
        // Returns null when the text is not a number or is out of long range. That null then
        // becomes the BUILD_TIMESTAMP value in both the build table and the build map.
        return timestamp;
    }

}
