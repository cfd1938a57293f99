// Stand-in for the installer runtime, which is not to be had here: the install set the user chose and the product's data.
package com.zerog.ia.installer;

public class Installer {
    private final InstallerInfoData infoData = new InstallerInfoData();
    private InstallSet chosenInstallSet = null;

    public InstallerInfoData getInstallerInfoData() {
        return infoData;
    }

    public InstallSet getChosenInstallSet() {
        return chosenInstallSet;
    }

    public void setChosenInstallSet(InstallSet chosenInstallSet) {
        this.chosenInstallSet = chosenInstallSet;
    }
}
