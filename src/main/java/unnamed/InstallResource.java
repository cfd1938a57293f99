package unnamed;

import com.zerog.ia.installer.InstallComponent;

/**
 * What the installer's actions hand to RegistryFacade.registerResource: the resource they install and its component.
 */
public interface InstallResource {

    InstallComponent getInstallComponent();

    String getResourceName();

    String getResourcePath();

    String getResourceType();

    boolean isResourceUninstallable();

    String getResourceArguments();
}
