// Stand-in for the installer runtime, which is not to be had here: a bundle (feature) of components.
package com.zerog.ia.installer;

public class InstallBundle extends InstallPiece {
    private final String bundleName;
    private final String description;
    private boolean rulesPassing = true;

    public InstallBundle(Installer installer, String bundleName, String description) {
        super(installer);
        this.bundleName = bundleName;
        this.description = description;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getDescription() {
        return description;
    }

    public void setRulesPassing(boolean rulesPassing) {
        this.rulesPassing = rulesPassing;
    }

    public boolean checkRulesSelf(Object context) {
        return rulesPassing;
    }
}
