package unnamed;

import com.zerog.ia.installer.InstallComponent;
import com.zerog.ia.installer.InstallerInfoData;

/**
 * Versions as the registry writes them, and the sameness of components.
 */
public class VersionUtil {

    public static String componentVersion(InstallComponent component) {
        return dotted(component.getVersion());
    }

    public static String productVersion(InstallerInfoData info) {
        return dotted(info.getProductVersion());
    }

    /**
     * {2, 1} gives "2.1"; an empty array gives "".
     */
    private static String dotted(int[] parts) {
        StringBuffer out = new StringBuffer();

        for(int i = 0; i < parts.length; i++) {
            out.append((i > 0) ? "." : "").append(parts[i]);
        }

        return out.toString();
    }

    // Same id and version, and the same key unless ignoreKey is set.
    public static boolean sameComponent(RegistryComponent a, RegistryComponent b, boolean ignoreKey) {
        // With ignoreKey, only a's id and version are checked against b's; the key and the rest
        // are left out.
        return ignoreKey ? (a.has("id", b.get("id")) && a.has("version", b.get("version"))) : a.equals(b);
    }
}
