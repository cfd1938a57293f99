/*
 * Checks how committed registries go to disk and come back. A fresh facade rereads what commit
 * wrote, and unreadable files start empty and get replaced. Commits from two facades combine. A
 * facade writes only once unless its save failed, and on Unix the file and its folder get fixed
 * permissions.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Assume;
import org.junit.Test;

public class RegistryStorageTest extends RegistryTestCase {

    /**
     * Registers one reg_entry in a fresh facade and commits it, writing the local and global
     * files.
     */
    private RegistryFacade committed(String entry) {
        RegistryFacade facade = newFacade();
        facade.registerEntry("reg_entry", component, entry, true);
        facade.commit();

        return facade;
    }

    private RegistryComponent registeredComponent(RegistryFacade facade) {
        RegistryBundle bundle = (RegistryBundle)single(facade.getProductBundles(facade.findProduct(PRODUCT_ID)));

        return (RegistryComponent)single(facade.getBundleParents(bundle));
    }

    @Test
    public void commitWritesBothRegistriesAndANewFacadeReadsThemBack() {
        committed("entry");

        RegistryFacade reread = newFacade();
        RegistryProduct product = reread.findProduct(PRODUCT_ID);
        assertEquals("Vendor", product.getVendor().get("name"));
        RegistryBundle bundle = (RegistryBundle)single(reread.getProductBundles(product));
        RegistryBundle nested = (RegistryBundle)single(reread.getBundleChildren(bundle));
        RegistryComponent registered = registeredComponent(reread);
        // Whether reached from its bundle or from the product, the reread component is one object.
        assertSame(registered, single(reread.getBundleParents(nested)));
        assertEquals("entry", ((RegistryResource)single(reread.getComponentChildren(registered))).get("name"));

        RegistryProduct globalProduct = reread.findProductIn(reread.globalRepository, PRODUCT_ID);
        assertEquals("Vendor", globalProduct.getVendor().get("name"));
    }

    private void write(File file, String text) throws IOException {
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(text.getBytes());
        stream.close();
    }

    @Test
    public void missingEmptyOrBrokenFileGivesANewRegistryThatCommitReplaces() throws IOException {
        File file = RegistryLocator.getInstance().getLocalRegistryFile(app);
        // No file, an empty file and XML with an unexpected root each give a registry without
        // products.
        assertNull(newFacade().findProduct(null));
        file.getParentFile().mkdirs();
        write(file, "");
        assertNull(newFacade().findProduct(null));
        write(file, "<other/>");
        assertNull(newFacade().findProduct(null));

        // Text that isn't XML is reported on System.err, but it doesn't stop the commit, which
        // overwrites the file.
        write(file, "not xml");
        captureErr();
        String err;

        try {
            committed("entry");
        } finally {
            err = releaseErr();
        }

        assertTrue(err.contains("Unable to parse local repository"));
        // With the global file gone, finding the product proves the local file was rewritten.
        assertTrue(RegistryLocator.getInstance().getGlobalRegistryFile().delete());
        assertNotNull(newFacade().findProduct(PRODUCT_ID));
    }

    @Test
    public void twoFacadesCommittingOneAfterTheOtherKeepBothEntries() {
        // Both facades load before either commits, yet the second commit keeps the first one's
        // entry.
        RegistryFacade first = newFacade();
        RegistryFacade second = newFacade();
        first.registerEntry("reg_entry", component, "first", true);
        second.registerEntry("reg_entry", component, "second", true);
        first.commit();
        second.commit();

        RegistryFacade reread = newFacade();
        assertEquals(2, list(reread.getComponentChildren(registeredComponent(reread))).size());
    }

    @Test
    public void secondCommitWritesNothing() {
        RegistryFacade facade = committed("entry");
        // The file is deleted so that a second write would show. Instead, the commit only reports
        // the registry as already stored.
        File file = new File(facade.getLocalRegistryPath());
        assertTrue(file.delete());
        captureErr();

        try {
            facade.commit();
        } finally {
            assertTrue(releaseErr().contains("REGISTRY ALREADY STORED!"));
        }

        assertFalse(file.exists());
    }

    @Test
    public void commitAfterAFailedSaveWritesTheRegistry() {
        File file = RegistryLocator.getInstance().getLocalRegistryFile(app);
        // A directory in the file's place makes the first save fail. That commit doesn't count as
        // stored, so the next one writes the file once the directory is gone.
        assertTrue(file.mkdirs());
        RegistryFacade facade = committed("entry");
        assertTrue(file.delete());
        facade.commit();

        assertTrue(file.isFile());
    }

    @Test
    public void commitCreatesTheRegistryFolderAndFileWritableOnlyByTheOwner() throws IOException {
        // POSIX permissions are checked only on Unix.
        Assume.assumeTrue(SystemUtil.IS_UNIX);
        File file = new File(committed("entry").getLocalRegistryPath());

        assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath())));
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(file.getParentFile().toPath())));
    }
}
