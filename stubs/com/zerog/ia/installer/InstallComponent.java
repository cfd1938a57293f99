// Stand-in for the installer runtime, which is not to be had here: a component, the unit an installer puts files on the machine in.
package com.zerog.ia.installer;

import com.zerog.registry.UUID;

import java.util.Enumeration;
import java.util.Vector;

public class InstallComponent extends InstallPiece {
    private final UUID uniqueId;
    private final String componentName;
    private final String key;
    private final int[] version;
    private final Vector installParents = new Vector();
    private Object keyFile = null;

    public InstallComponent(Installer installer, UUID uniqueId, String componentName, String key, int[] version) {
        super(installer);
        this.uniqueId = uniqueId;
        this.componentName = componentName;
        this.key = key;
        this.version = version;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getComponentName() {
        return componentName;
    }

    // The component's key; may be null.
    public String d() {
        return key;
    }

    public int[] getVersion() {
        return version;
    }

    public Object getKeyFile() {
        return keyFile;
    }

    public void setKeyFile(Object keyFile) {
        this.keyFile = keyFile;
    }

    public Enumeration getInstallParents() {
        return installParents.elements();
    }

    public void addInstallParent(InstallBundle bundle) {
        installParents.addElement(bundle);
    }
}
