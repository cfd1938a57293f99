/*
 * Exercises RegistryFacade against the fixture installer. Registering resources and entries builds
 * product, bundle, component and resource records in the local registry, and mirrors all but the
 * resources into the global one. Later tests check lookups, links and removal, the disabled
 * switch, and how components are matched by id, version and key. Each test builds fresh facades
 * with newFacade, so results depend only on the fixture and on the files in the temporary folders.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

public class RegistryFacadeTest extends RegistryTestCase {

    /**
     * Builds a file resource of the fixture's component under the install folder, with arguments
     * "0"; only the name varies between two such resources.
     */
    private InstallResource resource(final String name) {
        return new InstallResource() {
            public InstallComponent getInstallComponent() {
                return component;
            }

            public String getResourceName() {
                return name;
            }

            public String getResourcePath() {
                return app + "/" + name;
            }

            public String getResourceType() {
                return "file";
            }

            public boolean isResourceUninstallable() {
                return true;
            }

            public String getResourceArguments() {
                return "0";
            }
        };
    }

    @Test
    public void registerResourceRecordsTheInstallersProductBundlesComponentAndKeyFile() {
        InstallResource readme = resource("readme.txt");
        component.setKeyFile(readme);
        RegistryFacade facade = newFacade();

        // Only the resource set as the component's key file gets keyFile "true"; any other leaves
        // it unset.
        assertEquals("true", facade.registerResource(readme).get("keyFile"));
        assertNull(facade.registerResource(resource("other.txt")).get("keyFile"));
        RegistryProduct product = facade.findProduct(PRODUCT_ID);
        assertEquals(app, product.getInstallLocation());
        // The product version is the installer's {1, 2} joined with a dot.
        assertEquals("1.2", product.get("version"));
        assertEquals("Vendor", product.getVendor().get("name"));
        // The chain runs product to Application to Help. The component hangs under the nested Help
        // bundle, and its two children are the two resources just registered.
        RegistryBundle nested = (RegistryBundle)single(facade.getBundleChildren((RegistryBundle)single(facade.getProductBundles(product))));
        assertEquals("Help", nested.get("name"));
        RegistryComponent registered = (RegistryComponent)single(facade.getBundleParents(nested));
        assertEquals("2.1", registered.get("version"));
        assertEquals(2, list(facade.getComponentChildren(registered)).size());

        Registry global = facade.globalRepository;
        RegistryProduct globalProduct = facade.findProductIn(global, PRODUCT_ID);
        RegistryBundle globalNested = (RegistryBundle)single(global.getChildBundles((RegistryBundle)single(global.getProductBundles(globalProduct))));
        RegistryComponent globalComponent = (RegistryComponent)single(global.getBundleComponents(globalNested));
        // The global registry holds its own copy of the component, with no resources under it.
        assertNotSame(registered, globalComponent);
        assertFalse(global.getResources(globalComponent).hasMoreElements());
    }

    @Test
    public void registerEntryRecordsEachTypeAndTheSameFileOnce() throws IOException {
        File file = new File(app, "a.txt");
        FileOutputStream stream = new FileOutputStream(file);
        stream.write("abc".getBytes());
        stream.close();
        RegistryFacade facade = newFacade();

        RegistryResource first = facade.registerEntry("file", component, file.getPath(), true);
        // Registering the same path again returns the same object rather than adding a record.
        assertSame(first, facade.registerEntry("file", component, file.getPath(), true));
        assertEquals("a.txt", first.get("name"));
        // The arguments of a file are its CRC32 from SystemUtil.checksum: 891568578 for the bytes
        // "abc", and -1 for a file that can't be read.
        assertEquals("891568578", first.get("arguments"));
        assertEquals("-1", facade.registerEntry("file", component, app + "/missing", true).get("arguments"));
        // A directory records the flag passed to registerEntryWithFlag as its arguments.
        assertEquals("true", facade.registerEntryWithFlag("directory", component, app, false, true).get("arguments"));
        // A win_reg_entry is named by its type, while a reg_entry is named by the path given.
        assertEquals("win_reg_entry", facade.registerEntry("win_reg_entry", component, "HKLM\\Vendor", true).get("name"));
        assertEquals("HKLM\\Product", facade.registerEntry("reg_entry", component, "HKLM\\Product", true).get("name"));
        RegistryBundle bundle = (RegistryBundle)single(facade.getProductBundles(facade.findProduct(PRODUCT_ID)));
        // Five children: the repeated a.txt counts once, beside the missing file, the directory
        // and the two registry entries.
        assertEquals(5, list(facade.getComponentChildren((RegistryComponent)single(facade.getBundleParents(bundle)))).size());
    }

    @Test
    public void queriesFindAComponentsBundlesAndOnlyTheInstallingOnes() {
        // Extras fails its rules and Other is outside the chosen install set, so neither is
        // recorded, though the component lists both as parents.
        InstallBundle extras = new InstallBundle(installer, "Extras", "rules fail");
        extras.setRulesPassing(false);
        chosen.addVisualChild(extras);
        component.addInstallParent(extras);
        component.addInstallParent(new InstallBundle(installer, "Other", "not in the chosen set"));
        RegistryFacade facade = newFacade();
        facade.registerEntry("reg_entry", component, "entry", true);

        RegistryProduct product = facade.findProduct(PRODUCT_ID);
        // A null id finds the same product as the installer's own id.
        assertSame(product, facade.findProduct(null));
        RegistryBundle nested = facade.findBundle(facade.globalRepository, "Help", product);
        assertEquals("Help", nested.get("name"));
        assertNull(facade.findBundle(facade.globalRepository, "Extras", product));
        assertNull(facade.findBundle(facade.globalRepository, "Other", product));
        RegistryComponent registered = (RegistryComponent)single(facade.getBundleParents(nested));
        // Here the bundles come back in the order they were added as install parents: Application,
        // then Help.
        Vector bundles = list(facade.getBundlesForComponent(product, registered));
        assertEquals(2, bundles.size());
        assertEquals("Application", ((RegistryBundle)bundles.elementAt(0)).get("name"));
        assertEquals("Help", ((RegistryBundle)bundles.elementAt(1)).get("name"));

        // Pointing USER_INSTALL_DIR elsewhere makes the same facade miss the product, so the
        // lookup follows the variable as it is when called.
        VariableSubstitutor.getInstance().setVariable("USER_INSTALL_DIR", home);
        assertNull(facade.findProduct(PRODUCT_ID));
    }

    @Test
    public void linkAndRemoveChangeOnlyTheRegistryHoldingTheBundles() {
        // Tools is a second top-level bundle, so the product starts with Application at index 0
        // and Tools at index 1.
        InstallBundle tools = new InstallBundle(installer, "Tools", "tools");
        chosen.addVisualChild(tools);
        component.addInstallParent(tools);
        RegistryFacade facade = newFacade();
        facade.registerEntry("reg_entry", component, "entry", true);
        RegistryProduct product = facade.findProduct(PRODUCT_ID);
        Vector bundles = list(facade.getProductBundles(product));
        RegistryBundle nested = (RegistryBundle)single(facade.getBundleChildren((RegistryBundle)bundles.elementAt(0)));
        RegistryComponent registered = (RegistryComponent)single(facade.getBundleParents(nested));

        // Linking Help straight to the product and under Tools changes only the local registry;
        // the global one still shows two product bundles.
        facade.linkBundleToProduct(nested, product);
        facade.linkBundles((RegistryBundle)bundles.elementAt(1), nested);
        assertEquals(3, list(facade.getProductBundles(product)).size());
        assertSame(nested, single(facade.getBundleChildren((RegistryBundle)bundles.elementAt(1))));
        assertEquals(2, list(facade.getProductBundlesIn(facade.globalRepository, product)).size());

        // Removing the product drops it and its bundle links, but the component keeps its one
        // resource.
        facade.removeProduct(product);
        assertNull(facade.findProduct(PRODUCT_ID));
        assertFalse(facade.getProductBundles(product).hasMoreElements());
        assertEquals(1, list(facade.getComponentChildren(registered)).size());
    }

    @Test
    public void disabledRegistryRecordsNothingLocally() {
        // The switch is static and stays off until setUp turns it back on for the next test.
        RegistryFacade.setEnabled(false);
        RegistryFacade facade = newFacade();

        assertNull(facade.registerEntry("reg_entry", component, "entry", true));
        assertNull(facade.getLocalRegistryPath());
        // With nothing registered, the global registry still holds the product.
        assertNotNull(facade.findProductIn(facade.globalRepository, PRODUCT_ID));
        facade.commit();
        assertFalse(new File(app, ".registry").exists());
    }

    @Test
    public void substitutionLeavesUnknownNamesAndAComponentWithoutKeyMatchesAnyKey() {
        VariableSubstitutor.getInstance().setVariable("NAME", "x");
        // The unknown name and the stray '$' after it are kept, while both $NAME$ markers become
        // x.
        assertEquals("$UNKNOWN$x$ and x", VariableSubstitutor.getInstance().substitute("$UNKNOWN$$NAME$$ and $NAME$"));

        RegistryFacade facade = newFacade();
        RegistryResource entry = facade.registerEntry("reg_entry", component, "entry", true);
        InstallComponent noKey = new InstallComponent(installer, component.getUniqueId(), "Files", null, new int[] {2, 1});
        InstallComponent otherKey = new InstallComponent(installer, component.getUniqueId(), "Files", "other", new int[] {2, 1});
        // A component with a null key counts as the same as the registered one whatever its key; a
        // different non-null key does not.
        assertSame(entry, facade.registerEntry("reg_entry", noKey, "entry", true));
        assertNotSame(entry, facade.registerEntry("reg_entry", otherKey, "entry", true));
    }
}
