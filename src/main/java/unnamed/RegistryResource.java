package unnamed;

/**
 * A file, folder or registry entry a component installed; equal to another with the same type, name and path.
 */
public class RegistryResource extends RegistryObject {

    public RegistryResource() {
        // Arguments and uninstallable may differ between equal resources, and the held one keeps
        // its own values.
        super(new String[] {"type", "name", "path"});
    }

    public void setPath(String path) {
        set("path", path);
    }

    public void setType(String type) {
        set("type", type);
    }

    /**
     * The flag is stored as the text "true" or "false".
     */
    public void setUninstallable(boolean uninstallable) {
        set("uninstallable", String.valueOf(uninstallable));
    }

    public void setArguments(String arguments) {
        set("arguments", arguments);
    }
}
