/*
 * Drives the registry the way an installer would, for the install folder and files named on the
 * command line. It describes one product and its vendor to an Installer, builds an install set
 * holding one bundle with one component, and registers each file and then the folder as entries of
 * that component. After the commit it reads the product back and prints it with its bundles,
 * components and resources.
 */
import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallComponent;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.registry.UUID;

import java.io.File;
import java.util.Enumeration;

import unnamed.RegistryBundle;
import unnamed.RegistryComponent;
import unnamed.RegistryFacade;
import unnamed.RegistryProduct;
import unnamed.RegistryResource;
import unnamed.VariableSubstitutor;

/**
 * Plays the installer's part: InstallExample <install folder> <file>... registers the files and the folder
 * for one product, commits, and prints what the registry holds for the product.
 */
public class InstallExample {
    /**
     * The same id describes the product to the installer and finds it again after the commit, so
     * the two uses must agree.
     */
    private static final UUID PRODUCT_ID = new UUID("6f1c2a3e-0b7d-4e55-9a61-2d4c8e0f1a01");

    public static void main(String[] args) {
        if(args.length < 2) {
            System.err.println("usage: InstallExample <install folder> <file>...");
            System.exit(2);
        }

        String folder = new File(args[0]).getAbsolutePath();
        // True only if mkdirs made the folder just now and false if it was already there; the
        // directory entry below gets this value as its flag.
        boolean created = new File(folder).mkdirs();
        VariableSubstitutor.getInstance().setVariable("USER_INSTALL_DIR", folder);

        Installer installer = new Installer();
        // The version is given as its parts, here 1 and 0.
        installer.getInstallerInfoData().setProduct("Example Product", PRODUCT_ID, new int[] {1, 0}, "An example");
        installer.getInstallerInfoData().setVendor("Example Vendor", new UUID("6f1c2a3e-0b7d-4e55-9a61-2d4c8e0f1a02"),
                                                   "http://example.com", "support@example.com");
        installer.getInstallerInfoData().setLinks("(c) Example Vendor", "http://example.com/product", "http://example.com/support");
        InstallSet typical = new InstallSet(installer);
        installer.setChosenInstallSet(typical);
        InstallBundle application = new InstallBundle(installer, "Application", "The application's files");
        typical.addVisualChild(application);
        InstallComponent files = new InstallComponent(installer, new UUID("6f1c2a3e-0b7d-4e55-9a61-2d4c8e0f1a03"),
                                                      "Application Files", null, new int[] {1, 0});
        // The parent links run install set, then bundle, then component; every entry registered
        // below belongs to this component.
        files.addInstallParent(application);

        RegistryFacade registry = RegistryFacade.getInstance();
        registry.loadLocalRegistry(folder);

        // Starts at 1 because args[0] is the install folder; each file path is made absolute
        // before it is registered.
        for(int i = 1; i < args.length; i++) {
            registry.registerEntry("file", files, new File(args[i]).getAbsolutePath(), true);
        }

        // The folder is registered after its files.
        registry.registerEntryWithFlag("directory", files, folder, true, created);
        // The report below is read after this commit.
        registry.commit();

        System.out.println("Local registry: " + registry.getLocalRegistryPath());
        RegistryProduct product = registry.findProduct(PRODUCT_ID);
        // A missing setting comes back from get as null and prints as "null".
        System.out.println(product.get("name") + " " + product.get("version") + " by " + product.getVendor().get("name"));
        Enumeration bundles = registry.getProductBundles(product);

        // Three nested loops print bundles, components and resources, indented by two, four and
        // six spaces.
        while(bundles.hasMoreElements()) {
            RegistryBundle bundle = (RegistryBundle)bundles.nextElement();
            System.out.println("  bundle " + bundle.get("name"));
            Enumeration components = registry.getBundleParents(bundle);

            while(components.hasMoreElements()) {
                RegistryComponent component = (RegistryComponent)components.nextElement();
                System.out.println("    component " + component.get("name"));
                Enumeration resources = registry.getComponentChildren(component);

                while(resources.hasMoreElements()) {
                    RegistryResource resource = (RegistryResource)resources.nextElement();
                    System.out.println("      " + resource.get("type") + " " + resource.get("path") + " " + resource.get("arguments"));
                }
            }
        }
    }
}
