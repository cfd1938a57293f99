/*
 * Base fixture for the registry tests. JUnit's TemporaryFolder rule gives each test fresh folders.
 * setUp rebuilds the installer tree and resets the process-wide state that an earlier test may
 * have changed: the enabled switch and the substitutor's install dir. Helpers make facades over
 * the install folder, drain enumerations, and swap System.err to capture messages.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.zerog.ia.installer.InstallBundle;
import com.zerog.ia.installer.InstallComponent;
import com.zerog.ia.installer.InstallSet;
import com.zerog.ia.installer.Installer;
import com.zerog.registry.UUID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Points user.home and USER_INSTALL_DIR at temporary folders and builds an installer of stand-ins: a product
 * whose chosen install set holds the bundle Application with the bundle Help in it, and one component in both.
 */
public abstract class RegistryTestCase {
    /**
     * Static, so every test in this JVM uses the same product id.
     */
    static final UUID PRODUCT_ID = new UUID();

    @Rule
    public TemporaryFolder temporary = new TemporaryFolder();

    String home;
    String app;
    final Installer installer = new Installer();
    final InstallSet chosen = new InstallSet(installer);
    final InstallBundle application = new InstallBundle(installer, "Application", "the application");
    final InstallBundle help = new InstallBundle(installer, "Help", "the help");
    /**
     * Key "key" and version {2, 1}, which the registry writes as "2.1".
     */
    final InstallComponent component = new InstallComponent(installer, new UUID(), "Files", "key", new int[] {2, 1});
    private PrintStream err;
    private ByteArrayOutputStream captured;

    @Before
    public void setUp() throws IOException {
        home = temporary.newFolder("home").getPath();
        app = temporary.newFolder("app").getPath();
        System.setProperty("user.home", home);
        VariableSubstitutor.getInstance().setVariable("USER_INSTALL_DIR", app);
        // setEnabled is static, and a test may have left it off.
        RegistryFacade.setEnabled(true);
        installer.getInstallerInfoData().setProduct("Product", PRODUCT_ID, new int[] {1, 2}, "a product");
        installer.getInstallerInfoData().setVendor("Vendor", new UUID(), "http://vendor", "mail@vendor");
        installer.setChosenInstallSet(chosen);
        chosen.addVisualChild(application);
        application.addVisualChild(help);
        component.addInstallParent(application);
        component.addInstallParent(help);
    }

    /**
     * Each call builds a new facade over the install folder's registry as it is on disk now, so a
     * later call sees what earlier commits wrote.
     */
    RegistryFacade newFacade() {
        RegistryFacade facade = new RegistryFacade();
        facade.loadLocalRegistry(app);

        return facade;
    }

    static Vector list(Enumeration elements) {
        Vector out = new Vector();

        while(elements.hasMoreElements()) {
            out.addElement(elements.nextElement());
        }

        return out;
    }

    /**
     * Asserts exactly one element and returns it.
     */
    static Object single(Enumeration elements) {
        Vector out = list(elements);
        assertEquals(1, out.size());

        return out.elementAt(0);
    }

    /**
     * Must be paired with releaseErr, best in a finally block, or System.err stays redirected for
     * later tests.
     */
    void captureErr() {
        err = System.err;
        captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured));
    }

    String releaseErr() {
        System.setErr(err);

        return captured.toString();
    }
}
