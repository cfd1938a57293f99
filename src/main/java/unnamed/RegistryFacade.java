/*
 * Keeps one global registry and an optional local registry. Installed components, bundles,
 * products and resources are recorded in them, and queries read from them. Registration first
 * makes sure the component exists in the global registry through obtainComponent. When enabled, it
 * then builds a resource in the local registry and stores it only if an equal one is not already
 * there. obtainComponent caches per registry and links new components to their selected bundles,
 * and obtainBundle and obtainProduct build the bundle tree and the product above it. Lookups try
 * the local registry first and fall back to the global one when the local result is null or empty,
 * and commit saves both registries once.
 */
package unnamed;

import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallComponent;
import com.zerog.ia.installer.InstallPiece;
import com.zerog.ia.installer.Installer;
import com.zerog.registry.UUID;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Facade over the global and the local registry.
 */
public class RegistryFacade {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static RegistryFacade instance = null;
    /**
     * Stays null when loading threw, and then every global branch below is skipped; it is final,
     * so only the constructor sets it.
     */
    public final Registry globalRepository;
    /**
     * Null until loadLocalRegistry succeeds, and set back to null when loading fails.
     */
    private Registry localRepository = null;


    private RegistryComponent defaultComponent = null;
    private RegistryBundle defaultBundle = null;

    /**
     * Guards commit against saving twice; a failed save resets it so commit can run again.
     */
    private boolean committed = false;

    /**
     * Static, so it affects every instance; when false, local loading and all local registration
     * are skipped, but components are still recorded in the global registry.
     */
    private static boolean enabled = true;
    private final VariableSubstitutor substitutor;
    /**
     * True only when the system property lax.debug.all is exactly "true".
     */
    private final boolean debugEnabled = "true".equals(System.getProperty("lax.debug.all"));

    /**
     * Taken from the first product or component that needs it; it supplies the chosen install set
     * and the vendor name.
     */
    private Installer installer;

    // Components and products already obtained so far, cached per repository.
    private Hashtable localComponents = new Hashtable();
    /**
     * Keyed by InstallComponent for components and by Installer for products; which table is used
     * depends on an identity test of the registry against globalRepository.
     */
    private Hashtable globalComponents = new Hashtable();
    private Hashtable localProducts = new Hashtable();
    private Hashtable globalProducts = new Hashtable();

    public RegistryFacade() {
        substitutor = VariableSubstitutor.getInstance();
        Registry temp = null;

        try {
            // Any exception, including one from setModified on a null result, is caught and
            // printed, so construction does not fail when the global registry cannot be read.
            temp = RepositoryManager.getInstance().loadGlobalRepository();
            temp.setModified(false);
        } catch(Exception e) {
            System.err.println(new StringBuffer().append("RegistryFacade: ").append(e.getMessage()).toString());
        }

        // Null unless loading and setModified both succeeded.
        this.globalRepository = temp;
    }

    /**
     * Lazy creation on first use; the constructor loads the global registry at that point.
     */
    public static RegistryFacade getInstance() {
        if(instance == null) {
            instance = new RegistryFacade();
        }

        return instance;
    }

    /**
     * Returns null when registration is disabled or no local registry is loaded.
     */
    public String getLocalRegistryPath() {
        if(enabled && localRepository != null) {
            return RegistryLocator.getInstance()
                               .getRegistryFile(localRepository)
                               .getAbsolutePath();
        }

        return null;
    }

    public void commit() {
        if(!committed) {
            if(debugEnabled) {
                System.err.println("COMMIT");
            }

            // Set before saving and reset by either failure below, so a failed global save does
            // not stop the local save from being tried.
            committed = true;

            if(globalRepository != null) {
                try {
                    RepositoryManager.getInstance()
                           .saveRepository(globalRepository);
                } catch(IOException e) {
                    committed = false;
                    System.err.println(
                        new StringBuffer().append("unable to store gthe global registry: ")
                                          .append(e)
                                          .toString());
                }
            }

            if(localRepository != null) {
                try {
                    RepositoryManager.getInstance()
                           .saveRepository(localRepository);
                } catch(IOException e) {
                    committed = false;
                    System.err.println(
                        new StringBuffer().append("unable to store the local registry: ")
                                          .append(e)
                                          .toString());
                }
            }
        } else {
            // A second commit writes nothing and only prints this notice.
            System.err.println("");
            System.err.println("REGISTRY ALREADY STORED!");
            System.err.println("");
        }
    }

    public void loadLocalRegistry(String pathStr) {
        // When disabled this does nothing, and any local registry already loaded is kept.
        if(enabled) {
            try {
                localRepository = RepositoryManager.getInstance()
                                         .loadLocalRepository(pathStr);
            } catch(Exception e) {
                System.err.println(new StringBuffer().append("RegistryFacade: Unable to load local registry: ")
                                                     .append(e.getMessage())
                                                     .toString());
                e.printStackTrace();
                // Later calls then behave as if no local registry existed.
                localRepository = null;
            }
        }
    }

    /**
     * Changes the shared static flag for every instance.
     */
    public static void setEnabled(boolean enabled) {
        RegistryFacade.enabled = enabled;
    }

    public RegistryResource registerResource(InstallResource resource) {
        RegistryResource ret = null;

        // The global registry receives only the component, never the resource.
        if(globalRepository != null) {
            obtainComponent(globalRepository, resource.getInstallComponent());
        }

        if(enabled) {
            // Returns null when disabled or when no local registry is loaded.
            ret = registerResourceIn(localRepository, resource);
        }

        return ret;
    }

    private RegistryResource registerResourceIn(Registry repo, InstallResource resource) {
        // The identity test keeps resources out of the global registry, even if the same object
        // were passed as the local one.
        if((repo != null) && (repo != globalRepository)) {
            RegistryResource ret = repo.newResource();
            ret.setName(resource.getResourceName());

            String path = resource.getResourcePath();

            if(path != null) {
                ret.setPath(path);
            }

            ret.setType(resource.getResourceType());
            ret.setUninstallable(resource.isResourceUninstallable());
            ret.setArguments(resource.getResourceArguments());

            // The key-file flag is true only when this resource is the very object the component
            // returns as its key file.
            return findOrAddResource(repo, ret, obtainComponent(repo, resource.getInstallComponent()),
                                     (resource.getInstallComponent().getKeyFile() == resource));
        }

        return null;
    }

    public RegistryResource registerEntry(String resourceType, InstallComponent comp, String filePath, boolean uninstallable) {
        // Plain entries are registered as not having been created as directories.
        return registerEntryWithFlag(resourceType, comp, filePath, uninstallable, false);
    }

    public RegistryResource registerEntryWithFlag(String resourceType, InstallComponent comp, String filePath,
                                          boolean uninstallable, boolean createdDirectory) {
        RegistryResource ret = null;

        if(globalRepository != null) {
            obtainComponent(globalRepository, comp);
        }

        if(enabled) {
            ret = registerEntryIn(localRepository, resourceType, comp, filePath, uninstallable, createdDirectory);
        }

        return ret;
    }

    private RegistryResource registerEntryIn(Registry repo, String resourceType, InstallComponent comp, String filePath,
                                          boolean uninstallable, boolean createdDirectory) {
        if((repo != null) && (repo != globalRepository)) {
            RegistryResource ret = repo.newResource();
            ret.setType(resourceType);
            ret.setPath(filePath);
            ret.setUninstallable(uninstallable);

            // Each known type sets its own name and arguments. A "file" entry for "lib/a.jar" gets
            // name "a.jar" and, as arguments, the decimal checksum of its absolute path. A
            // "directory" gets "true" or "false" from createdDirectory. "win_reg_entry" gets a
            // fixed name, "reg_entry" uses the path as its name, and other types get no name.
            if(resourceType.equals("file")) {
                File file = new File(filePath);
                String fpath = file.getAbsolutePath();
                ret.setName(file.getName());

                long sum = SystemUtil.checksum(fpath);
                ret.setArguments(Long.toString(sum));
            } else if(resourceType.equals("directory")) {
                File file = new File(filePath);
                ret.setName(file.getName());
                ret.setArguments(new Boolean(createdDirectory).toString());
            } else if(resourceType.equals("win_reg_entry")) {
                ret.setName("win_reg_entry");
            } else if(resourceType.equals("reg_entry")) {
                ret.setName(filePath);
            }

            // Entries registered this way are never flagged as shared key files.
            return findOrAddResource(repo, ret, obtainComponent(repo, comp), false);
        }

        return null;
    }

    private RegistryResource findOrAddResource(Registry repo, RegistryResource resource, RegistryComponent comp, boolean isSharedKeyFile) {
        // Scans the component's resources with equals; returning the stored instance on a match
        // keeps duplicates out of the registry.
        Enumeration outEnum = repo.getResources(comp);

        RegistryResource tmp = null;

        while((outEnum != null) && outEnum.hasMoreElements()) {
            tmp = (RegistryResource)(outEnum.nextElement());

            if(resource.equals(tmp)) {
                return tmp;
            }
        }

        // Only reached when no equal resource was found; the registry's own return value is handed
        // back.
        return repo.addResource(resource, comp, isSharedKeyFile);
    }

    /**
     * Returns the cached component, or an equal one already in the registry, or a new one linked
     * to its bundles; returns null for a null registry or component.
     */
    private RegistryComponent obtainComponent(Registry repo, InstallComponent comp) {
        if(repo == null) {
            return null;
        }

        if(comp == null) {
            return null;
        }

        /* Component cache retrieval: look if we have already retrieved this component from the registry. If yes, no need
          to retrieve the whole set of components in this registry. */
        RegistryComponent ret = findCachedComponent(repo, comp);

        if(ret == null) {
            // This template carries the identity used both to search the registry and, if nothing
            // matches, as the new component.
            ret = repo.newComponent();
            ret.setId(comp.getUniqueId());
            ret.setVersion(VersionUtil.componentVersion(comp));
            ret.setName(comp.getComponentName());
            ret.setKey(comp.d());

            // Cached before searching; if a match is found below, the cache entry is replaced by
            // the stored component.
            cacheComponent(repo, comp, ret);

            Enumeration hits = repo.findComponents(comp.getUniqueId(), VersionUtil.componentVersion(comp));

            if(hits != null) {
                RegistryComponent temp = null;

                while(hits.hasMoreElements()) {
                    temp = (RegistryComponent)hits.nextElement();

                    // Without d() the match goes through VersionUtil.sameComponent with its flag
                    // set; otherwise plain equals against the template decides.
                    if(comp.d() == null) {
                        if(VersionUtil.sameComponent(ret, temp, true)) {
                            break;
                        }
                    } else if(temp.equals(ret)) {
                        break;
                    }

                    // Clearing temp means that a loop ending without break leaves it null, so no
                    // candidate is taken by mistake.
                    temp = null;
                }

                if(temp != null) {
                    cacheComponent(repo, comp, temp);

                    // An existing component is returned as is, without relinking bundles or
                    // setting the vendor name.
                    return temp;
                }
            }

            // Connect the component to the bundles it is installed with;
            // use self-check to figure out which are installing.
            if(installer == null) {
                // Falls back to the component's installer when no product has yet set one.
                installer = comp.getInstaller();
            }

            Enumeration list = comp.getInstallParents();

            InstallPiece chosen = installer.getChosenInstallSet();

            if(list != null) {
                InstallBundle currentBundle;

                while(list.hasMoreElements()) {
                    currentBundle = (InstallBundle)list.nextElement();

                    // Links the component only to parent bundles whose own rules pass and that are
                    // part of the chosen install set.
                    if(currentBundle.checkRulesSelf(null) && chosen.isInstallChildPresent(currentBundle)) {
                        repo.addComponentToBundle(ret, obtainBundle(repo, currentBundle));
                    }
                }
            }

            // Only new components get the vendor name, taken from the installer's info data.
            ret.setVendorName(installer.getInstallerInfoData()
                            .getVendorName());
        }

        return ret;
    }

    private void cacheComponent(Registry repo, InstallComponent comp, RegistryComponent out) {
        // Identity test: any registry that is not the global object, including a null one, uses
        // the local cache.
        if(repo == globalRepository) {
            globalComponents.put(comp, out);
        } else {
            localComponents.put(comp, out);
        }
    }

    private RegistryComponent findCachedComponent(Registry repo, InstallComponent comp) {
        if(repo == globalRepository) {
            return (RegistryComponent)globalComponents.get(comp);
        } else {
            return (RegistryComponent)localComponents.get(comp);
        }
    }

    private void cacheProduct(Registry repo, Installer installer, RegistryProduct product) {
        if(repo == globalRepository) {
            globalProducts.put(installer, product);
        } else {
            localProducts.put(installer, product);
        }
    }

    private RegistryProduct findCachedProduct(Registry repo, Installer installer) {
        if(repo == globalRepository) {
            return (RegistryProduct)globalProducts.get(installer);
        } else {
            return (RegistryProduct)localProducts.get(installer);
        }
    }

    /**
     * Finds the bundle by name under its product, or creates it and attaches it to its visual
     * parent bundle or, failing that, to the product.
     */
    private RegistryBundle obtainBundle(Registry repo, InstallBundle bundle) {
        if(repo == null) {
            return null;
        }

        // The product is obtained first because bundle lookup by name is scoped to it.
        RegistryProduct parent = obtainProduct(repo, bundle.getInstaller());

        RegistryBundle out = findBundle(repo, bundle.getBundleName(), parent);

        if(out == null) {
            out = repo.newBundle();
            out.setName(bundle.getBundleName());
            out.setDescription(bundle.getDescription());

            InstallPiece parentBundle = bundle.getVisualParent();

            // If bundle B's visual parent A is not yet recorded, obtainBundle(A) runs first and
            // places A under its parent or product, and then B is attached under A.
            if(parentBundle instanceof InstallBundle) {
                RegistryBundle temp = findBundle(repo, ((InstallBundle)parentBundle).getBundleName(), parent);

                if(temp != null) {
                    repo.addBundleToBundle(out, temp);
                } else {
                    repo.addBundleToBundle(out, obtainBundle(repo, (InstallBundle)parentBundle));
                }
            } else {
                // A bundle whose visual parent is not a bundle hangs directly under the product.
                repo.addBundleToProduct(out, parent);
            }
        }

        return out;
    }

    private RegistryProduct obtainProduct(Registry repo, Installer installer) {
        if(repo == null) {
            return null;
        }

        // The first installer passed in becomes the facade's installer when none was set.
        if(this.installer == null) {
            this.installer = installer;
        }

        RegistryProduct out = findCachedProduct(repo, installer);

        if(out == null) {
            // The product ID lookup returns only a product whose install location equals the
            // current $USER_INSTALL_DIR$ value.
            out = findProductIn(repo, installer.getInstallerInfoData()
                                               .getProductID());
        }

        // A new product receives all product info plus a new vendor record; the cache holds this
        // object, while the caller gets the value returned by addProduct.
        if(out == null) {
            out = repo.newProduct();
            out.setName(installer.getInstallerInfoData()
                            .getProductName());
            out.setId(installer.getInstallerInfoData()
                            .getProductID());
            out.setVersion(VersionUtil.productVersion(installer.getInstallerInfoData()));
            out.setCopyright(installer.getInstallerInfoData()
                            .getCopyright());
            out.setProductUrl(installer.getInstallerInfoData()
                            .getProductURL());
            out.setSupportUrl(installer.getInstallerInfoData()
                            .getSupportURL());
            out.setDescription(installer.getInstallerInfoData()
                            .getProductDescription());

            String pathString = substitutor.substitute("$USER_INSTALL_DIR$");

            out.setInstallLocation(pathString);

            RegistryVendor vendor = repo.newVendor();
            vendor.setName(installer.getInstallerInfoData()
                               .getVendorName());
            vendor.setId(installer.getInstallerInfoData()
                               .getVendorID());
            vendor.setUrl(installer.getInstallerInfoData()
                               .getVendorURL());
            vendor.setEmail(installer.getInstallerInfoData()
                               .getEmail());
            out.setVendor(vendor);
            cacheProduct(repo, installer, out);

            return repo.addProduct(out);
        }

        // A found product is reused when it has no install location or its location equals the
        // current install dir. Otherwise a second record with the same ID, and no vendor, is added
        // for the current location.
        if((out.getInstallLocation() == null) || out.getInstallLocation()
                                           .equals(VariableSubstitutor.getInstance()
                                                               .substitute("$USER_INSTALL_DIR$"))) {
            cacheProduct(repo, installer, out);

            return out;
        } else {
            RegistryProduct pp = repo.newProduct();
            pp.setName(installer.getInstallerInfoData()
                            .getProductName());
            pp.setId(installer.getInstallerInfoData()
                            .getProductID());
            pp.setVersion(VersionUtil.productVersion(installer.getInstallerInfoData()));
            pp.setCopyright(installer.getInstallerInfoData()
                            .getCopyright());
            pp.setProductUrl(installer.getInstallerInfoData()
                            .getProductURL());
            pp.setSupportUrl(installer.getInstallerInfoData()
                            .getSupportURL());
            pp.setDescription(installer.getInstallerInfoData()
                            .getProductDescription());

            String pathString = substitutor.substitute("$USER_INSTALL_DIR$");
            pp.setInstallLocation(pathString);

            cacheProduct(repo, installer, pp);

            return repo.addProduct(pp);
        }
    }

    public RegistryProduct findProduct(UUID uuid) {
        // Local registry first; the global one is only searched when nothing matched locally.
        RegistryProduct ret = findProductIn(localRepository, uuid);

        if(ret == null) {
            ret = findProductIn(globalRepository, uuid);
        }

        return ret;
    }

    public RegistryProduct findProductIn(Registry repo, UUID uuid) {
        if(repo == null) {
            return null;
        }

        Enumeration list = null;

        // With no ID, the first product of the registry is returned whatever its install location.
        if(uuid == null) {
            list = repo.getProducts();

            if((list != null) && list.hasMoreElements()) {
                return (RegistryProduct)list.nextElement();
            } else {
                return null;
            }
        }

        list = repo.findProducts(uuid);

        RegistryProduct temp = null;

        while((list != null) && list.hasMoreElements()) {
            temp = (RegistryProduct)list.nextElement();

            // A product matches only if its install location equals the current install dir, so
            // the same ID installed elsewhere is skipped.
            String pathString = substitutor.substitute("$USER_INSTALL_DIR$");

            if(pathString.equals(temp.getInstallLocation())) {
                return temp;
            }
        }

        return null;
    }

    public RegistryBundle findBundle(Registry repo, String name, RegistryProduct parent) {
        if(repo == null) {
            return null;
        }

        return repo.findBundle(name, parent);
    }

    public Enumeration getProductBundles(RegistryProduct product) {
        Enumeration out = getProductBundlesIn(localRepository, product);

        // Falls back when the local result is null or has no elements; a non-empty local result
        // hides the global one entirely.
        if((out == null) || !out.hasMoreElements()) {
            out = getProductBundlesIn(globalRepository, product);
        }

        return out;
    }

    public Enumeration getProductBundlesIn(Registry repo, RegistryProduct product) {
        if(repo == null) {
            return null;
        }

        return repo.getProductBundles(product);
    }

    public Enumeration getBundlesForComponent(RegistryProduct parent, RegistryComponent comp) {
        Enumeration out = getBundlesForComponentIn(localRepository, parent, comp);

        if((out == null) || !out.hasMoreElements()) {
            out = getBundlesForComponentIn(globalRepository, parent, comp);
        }

        return out;
    }

    /**
     * Returns a possibly empty enumeration of every bundle, at any depth under the product, that
     * holds the component; parents are listed before their children.
     */
    public Enumeration getBundlesForComponentIn(Registry repo, RegistryProduct parent, RegistryComponent comp) {
        if(repo == null) {
            return null;
        }

        Vector bundles = new Vector();
        collectBundles(repo, getProductBundlesIn(repo, parent), comp, bundles);

        return bundles.elements();
    }

    // Walks the bundle tree and collects every bundle that contains the component.
    private void collectBundles(Registry repo, Enumeration bundles, RegistryComponent comp, Vector v) {
        RegistryBundle temp;

        while(bundles.hasMoreElements()) {
            temp = (RegistryBundle)bundles.nextElement();

            if(containsComponent(repo, temp, comp)) {
                v.addElement(temp);
            }

            // Child bundles are searched even when their parent did not contain the component.
            collectBundles(repo, getBundleChildrenIn(repo, temp), comp, v);
        }
    }

    private boolean containsComponent(Registry repo, RegistryBundle bundle, RegistryComponent comp) {
        // getBundleParentsIn returns the bundle's components, so this is an equals test against
        // them.
        Enumeration bundleComponents = getBundleParentsIn(repo, bundle);

        while(bundleComponents.hasMoreElements()) {
            if(bundleComponents.nextElement()
                                 .equals(comp)) {
                return true;
            }
        }

        return false;
    }

    public Enumeration getBundleParents(RegistryBundle bundle) {
        // Returns the bundle's components, with the same local-then-global fallback as the other
        // lookups.
        Enumeration out = getBundleParentsIn(localRepository, bundle);

        if((out == null) || !out.hasMoreElements()) {
            out = getBundleParentsIn(globalRepository, bundle);
        }

        return out;
    }

    public Enumeration getBundleParentsIn(Registry repo, RegistryBundle bundle) {
        if(repo == null) {
            return null;
        }

        return repo.getBundleComponents(bundle);
    }

    public Enumeration getComponentChildren(RegistryComponent comp) {
        // A component's children are its resources, read from the local registry or, if none, from
        // the global one.
        Enumeration out = getComponentChildrenIn(localRepository, comp);

        if((out == null) || !out.hasMoreElements()) {
            out = getComponentChildrenIn(globalRepository, comp);
        }

        return out;
    }

    public Enumeration getComponentChildrenIn(Registry repo, RegistryComponent comp) {
        if(repo == null) {
            return null;
        }

        return repo.getResources(comp);
    }

    public Enumeration getBundleChildren(RegistryBundle bundle) {
        Enumeration out = getBundleChildrenIn(localRepository, bundle);

        if((out == null) || !out.hasMoreElements()) {
            out = getBundleChildrenIn(globalRepository, bundle);
        }

        return out;
    }

    public Enumeration getBundleChildrenIn(Registry repo, RegistryBundle bundle) {
        if(repo == null) {
            return null;
        }

        return repo.getChildBundles(bundle);
    }

    public void removeProduct(RegistryProduct product) {
        // Removal, like the two link methods below, is applied to every loaded registry rather
        // than to just one.
        if(localRepository != null) {
            localRepository.removeProduct(product);
        }

        if(globalRepository != null) {
            globalRepository.removeProduct(product);
        }
    }

    public void linkBundleToProduct(RegistryBundle bundle, RegistryProduct product) {
        if(this.localRepository != null) {
            this.localRepository.linkBundleToProduct(bundle, product);
        }

        if(globalRepository != null) {
            globalRepository.linkBundleToProduct(bundle, product);
        }
    }

    public void linkBundles(RegistryBundle parent, RegistryBundle child) {
        if(this.localRepository != null) {
            this.localRepository.linkBundles(parent, child);
        }

        if(globalRepository != null) {
            globalRepository.linkBundles(parent, child);
        }
    }

}
