// Stand-in for the installer runtime, which is not to be had here: an install set the user can choose.
package com.zerog.ia.installer;

public class InstallSet extends InstallPiece {
    public InstallSet(Installer installer) {
        super(installer);
    }
}
