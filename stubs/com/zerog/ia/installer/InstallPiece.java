// Stand-in for the installer runtime, which is not to be had here: a piece of the installer's tree of install sets and bundles.
package com.zerog.ia.installer;

import java.util.Vector;

public class InstallPiece {
    private final Installer installer;
    private final Vector children = new Vector();
    private InstallPiece visualParent = null;

    public InstallPiece(Installer installer) {
        this.installer = installer;
    }

    public Installer getInstaller() {
        return installer;
    }

    public InstallPiece getVisualParent() {
        return visualParent;
    }

    public void addVisualChild(InstallPiece child) {
        child.visualParent = this;
        children.addElement(child);
    }

    // Whether the piece is in this one, directly or under a piece of it.
    public boolean isInstallChildPresent(InstallPiece piece) {
        for(int i = 0; i < children.size(); i++) {
            InstallPiece child = (InstallPiece)children.elementAt(i);

            if((child == piece) || child.isInstallChildPresent(piece)) {
                return true;
            }
        }

        return false;
    }
}
