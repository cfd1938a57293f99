package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Hashtable;

/**
 * Knows where the registry files are and which file each registry belongs to, and locks a registry file
 * so that two installers do not read and write it at once.
 */
public class RegistryLocator {
    private static RegistryLocator instance = null;
    /**
     * The maps are keyed by registry. DefaultRegistry keeps Object's equals, so each registry is
     * its own key.
     */
    private final Hashtable files = new Hashtable();
    // The time each registry's file was last changed when the registry was read from it or made for it.
    private final Hashtable times = new Hashtable();
    private final Hashtable locks = new Hashtable();

    public static RegistryLocator getInstance() {
        if(instance == null) {
            instance = new RegistryLocator();
        }

        return instance;
    }

    public File getGlobalRegistryFile() {
        return getLocalRegistryFile(System.getProperty("user.home"));
    }

    public File getLocalRegistryFile(String pathStr) {
        // For example, "/opt/app" gives /opt/app/.registry/registry.xml. The global file uses the
        // user's home folder.
        return new File(new File(pathStr, ".registry"), "registry.xml");
    }

    public void setRegistryFile(Registry registry, File file) {
        files.put(registry, file);
        // lastModified is 0 for a missing file, so a registry made for a new file needs a merge
        // once any installer writes that file.
        times.put(registry, Long.valueOf(file.lastModified()));
    }

    public File getRegistryFile(Registry registry) {
        return (File)files.get(registry);
    }

    // Whether another installer wrote the registry's file since the registry was read from it or made for it.
    public boolean needsMerge(Registry registry) {
        // The registry must first have been given a file through setRegistryFile.
        return getRegistryFile(registry).lastModified() != ((Long)times.get(registry)).longValue();
    }

    // Takes a lock on a file beside the registry while the registry's folder is there; it is not created here.
    public void lock(File file) {
        // There is one lock file per folder, so every registry file in that folder shares it.
        File lockFile = new File(file.getParentFile(), "registry.lock");

        // Without the folder, no lock is taken and nothing is printed.
        if(lockFile.getParentFile().isDirectory()) {
            try {
                RandomAccessFile access = new RandomAccessFile(lockFile, "rw");

                try {
                    // lock blocks until another process releases the file. Locks are kept by File,
                    // which compares by path.
                    locks.put(file, access.getChannel().lock());
                } catch(IOException e) {
                    // The file is closed so that a failed lock does not leave it open.
                    access.close();
                    throw e;
                }
            } catch(IOException e) {
                System.err.println("RegistryLocator: unable to lock " + file + ": " + e.getMessage());
            }
        }
    }

    public void unlock(File file) {
        FileLock lock = (FileLock)locks.remove(file);

        if(lock != null) {
            try {
                // Closing the channel releases the lock.
                lock.channel().close();
            } catch(IOException e) {
                System.err.println("RegistryLocator: unable to unlock " + file + ": " + e.getMessage());
            }
        }
    }
}
