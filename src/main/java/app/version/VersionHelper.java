package app.version;

import kotlin.KotlinVersion;

public abstract class VersionHelper {

    // Returns null when the runtime version class is not available.
    public static String getVersion() {
        // Only NoClassDefFoundError is caught; any other error still propagates.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError err) {
            return null;
        }
    }

}
