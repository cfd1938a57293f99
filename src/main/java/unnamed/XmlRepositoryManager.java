/*
 * Reads and writes registries as XML files whose paths come from RegistryLocator. Loading locks
 * the file, parses it, builds a Registry with RegistryReader and records which file it came from.
 * When the file is missing, empty or fails to load, a new empty DefaultRegistry bound to the same
 * file is returned instead. Saving takes the lock and, when the locator asks for it, merges the
 * on-disk copy into the in-memory one. It then resolves references in the produced document and
 * writes it with retries, and a new parent directory or registry file then gets platform-specific
 * attributes or permissions. The locked flag is shared state that lets readRepository, when it
 * runs inside writeRepository, leave the caller's lock alone.
 */
package unnamed;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Repository manager that reads and writes registries as XML.
 */
public class XmlRepositoryManager extends RepositoryManager {
    public static final boolean debugEnabled = "true".equals(System.getProperty("lax.debug.all", ""));
    /**
     * True while this manager holds a locator lock.
     */
    public boolean locked = false;
    /**
     * Filled lazily by getLocator; lockFile and unlockFile use the field directly, so getLocator
     * must run first, as the load and save methods do before locking.
     */
    private RegistryLocator locator = null;

    public RegistryLocator getLocator() {
        if(locator == null) {
            locator = RegistryLocator.getInstance();
        }

        return locator;
    }

    private void lockFile(File file) {
        locator.lock(file);
        locked = true;
    }

    private void unlockFile(File file) {
        // The flag is cleared before the lock is released.
        locked = false;
        locator.unlock(file);
    }

    // Returns null when the file is missing or empty.
    private Registry readRepository(File file) throws IOException, RegistryException {
        // A missing or zero-length file yields null, which the load methods turn into a new empty
        // registry.
        if(file.exists() && (file.length() > 0)) {
            // Remembers whether a caller already held the lock, so the finally block releases only
            // a lock taken here.
            boolean wasLocked = locked;

            try {
                if(!locked) {
                    lockFile(file);
                }

                XmlDocument document = parseXml(file);
                Registry repo = new RegistryReader(document).read();
                // Binding the registry to its file is what later lets saveRepository find where to
                // write.
                getLocator().setRegistryFile(repo, file);

                return repo;
            } finally {
                if(locked && !wasLocked) {
                    unlockFile(file);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Returns the parsed global registry, or a new empty one bound to the global file when reading
     * returned null or threw.
     */
    public Registry loadGlobalRepository() throws IOException, RegistryException {
        File file = getLocator().getGlobalRegistryFile();
        Registry ret = null;

        try {
            ret = readRepository(file);

            if(ret != null) {
                return ret;
            }
        } catch(FileNotFoundException e) {
            System.err.println("RepositoryManager: Unable to locate global repository, creating new");
            e.printStackTrace();
        } catch(IOException e) {
            System.err.println("RepositoryManager: Error reading global registry, creating new");
            e.printStackTrace();
        } catch(Exception e) {
            System.err.println("RepositoryManager: Unable to parse global repository, creating new");
            e.printStackTrace();
        }

        DefaultRegistry repo = new DefaultRegistry();
        getLocator().setRegistryFile(repo, file);

        return repo;
    }

    /**
     * Same fallback as the global load, but only the message is printed, without a stack trace.
     */
    public Registry loadLocalRepository(String pathStr) throws IOException, RegistryException {
        File file = getLocator().getLocalRegistryFile(pathStr);
        Registry ret = null;

        try {
            ret = readRepository(file);

            if(ret != null) {
                return ret;
            }
        } catch(FileNotFoundException e) {
            System.err.println(e.getMessage());
            System.err.println("RepositoryManager: Unable to locate local repository, creating new");
        } catch(IOException e) {
            System.err.println(e.getMessage());
            System.err.println("RepositoryManager: Error reading local registry, creating new");
        } catch(Exception e) {
            System.err.println(e.getMessage());
            System.err.println("RepositoryManager: Unable to parse local repository, creating new");
        }

        DefaultRegistry repo = new DefaultRegistry();
        getLocator().setRegistryFile(repo, file);

        return repo;
    }

    private XmlDocument parseXml(File file) throws IOException {
        InputStream stream = null;

        try {
            stream = new FileInputStream(file);

            // Parse failures are logged and the method returns null; the stream is still closed in
            // finally, and an IOException from close propagates.
            return new XmlParser(stream).parse();
        } catch(XmlParseException e) {
            System.err.println("RepositoryManager: XML Parsing Exception: " + e.getMessage());
            e.printStackTrace();
        } catch(Exception e) {
            System.err.println("RepositoryManager: Unknown Exception Parsing XML: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if(stream != null) {
                stream.close();
            }
        }

        return null;
    }

    public void saveRepository(Registry repo) throws IOException {
        // The registry must have been bound to a file by an earlier load.
        File file = getLocator().getRegistryFile(repo);
        writeRepository(repo, file);
    }

    private void writeRepository(Registry memRepo, File file) throws IOException {
        if(!locked) {
            lockFile(file);
        }

        try {
            // The merge reads the disk copy under the lock taken above: with locked already true,
            // readRepository neither locks nor unlocks. Merge failures are logged and the
            // in-memory registry is written anyway.
            if(locator.needsMerge(memRepo)) {
                try {
                    Registry diskRepo = readRepository(file);

                    if(diskRepo != null) {
                        RegistryMerger.merge(memRepo, diskRepo);
                    } else {
                        System.err.println("RepositoryManager: registry from disk for merge is null");
                    }
                } catch(RegistryException e) {
                    System.err.println("RepositoryManager: Unable to parse registry");
                    e.printStackTrace();
                } catch(Exception e) {
                    System.err.println("RepositoryManager: Error merging registries");
                    e.printStackTrace();
                }
            }

            XmlDocument document = (XmlDocument)memRepo.toDocument();
            ReferenceResolver resolver = new ReferenceResolver();
            // References are resolved in the document before it is written to the file.
            resolver.resolve(document);
            writeFile(document, file);
            System.err.println("RepositoryManager: repository successfully written to stable storage");
        } catch(Exception e) {
            System.err.println("RepositoryManager: unable to store repository " + e.getMessage());
            e.printStackTrace();
            // The precise rethrow lets only IOException or unchecked exceptions escape, matching
            // the throws clause.
            throw e;
        } finally {
            // The lock is released whenever the flag is set, including a lock that was already
            // held before this call.
            if(locked) {
                unlockFile(file);
            }
        }
    }

    private void writeFile(XmlDocument document, File file) throws IOException {
        OutputStream stream = null;

        // These record what this call itself created, so attributes and permissions are applied
        // only to new items.
        boolean createParentDir = false;
        boolean createRegistry = false;

        try {
            File parentDir = new File(file.getParent());

            if(!parentDir.exists()) {
                createParentDir = createDirectories(parentDir);
            }

            if(!file.exists()) {
                createRegistry = true;
            }

            boolean streamCreated = false;
            IOException ioe = null;
            int retry = 0;

            // The file may be busy; retry opening it a few times.
            while(!streamCreated && (retry < 10)) {
                try {
                    streamCreated = true;
                    Thread.sleep(200);
                    stream = new FileOutputStream(file);
                    ioe = null;
                } catch(InterruptedException e) {
                    streamCreated = false;
                } catch(IOException ioe2) {
                    ioe = ioe2;
                    streamCreated = false;
                }

                retry++;
            }

            // After ten failed opens, the last IOException is thrown.
            if(ioe != null) {
                throw ioe;
            }

            stream = new BufferedOutputStream(stream);
            XmlWriter.write(document, stream);
        } finally {
            // Closing and the permission steps run even when writing failed.
            if(stream != null) {
                stream.close();
            }

            // On Windows a newly created parent directory is hidden with attrib +h, with its path
            // quoted.
            if(SystemUtil.IS_WINDOWS) {
                if(createParentDir) {
                    String[] commandStrings = new String[3];
                    commandStrings[0] = "attrib";
                    commandStrings[1] = "+h";
                    commandStrings[2] = new StringBuffer().append("\"")
                                                          .append(file.getParent())
                                                          .append("\"")
                                                          .toString();
                    SystemUtil.exec(commandStrings, true, ">", true, true);
                }
            } else if(SystemUtil.IS_UNIX) {
                // With owner permissions in use, the mode and the owner are passed to a template
                // using indexes 0 and 1: 755 for a new directory and 644 for a new file.
                if(SystemUtil.USE_OWNER_PERMISSIONS && SystemUtil.isOwnerKnown()) {
                    if(createParentDir) {
                        int[] stringIndexes = new int[2];
                        stringIndexes[0] = 0;
                        stringIndexes[1] = 1;

                        String[] strings = new String[2];
                        strings[0] = "755";
                        strings[1] = SystemUtil.getOwner();
                        FilePermissions.getInstance()
                               .setPermissionsFromTemplate(file.getParent(), stringIndexes, strings);
                    }

                    if(createRegistry) {
                        int[] stringIndexes = new int[2];
                        stringIndexes[0] = 0;
                        stringIndexes[1] = 1;

                        String[] strings = new String[2];
                        strings[0] = "644";
                        strings[1] = SystemUtil.getOwner();
                        FilePermissions.getInstance()
                               .setPermissionsFromTemplate(file.getAbsolutePath(), stringIndexes, strings);
                    }
                } else {
                    // Otherwise only the modes are set: 755 for a new directory and 644 for a new
                    // file.
                    if(createParentDir) {
                        FilePermissions.getInstance()
                               .setPermissions(file.getParent(), "755", false);
                    }

                    if(createRegistry) {
                        FilePermissions.getInstance()
                               .setPermissions(file.getAbsolutePath(), "644", false);
                    }
                }
            }
        }
    }

    /**
     * Returns true only if the directory appeared within fewer than ten retries of 10 ms; an
     * interruption counts as failure. For example, if the first mkdirs succeeds, no retry is made
     * and the result is true.
     */
    private boolean createDirectories(File dirToBeCreated) {
        if(dirToBeCreated == null) {
            System.err.println("RepositoryManager: The File for directory creation is not valid.");

            return false;
        }

        dirToBeCreated.mkdirs();

        int retryAttempts = 0;

        while(!dirToBeCreated.exists() && (retryAttempts < 10)) {
            try {
                Thread.sleep(10L);
                dirToBeCreated.mkdirs();
                retryAttempts++;
            } catch(InterruptedException e) {
                retryAttempts = 10;
                break;
            }
        }

        if(retryAttempts >= 10) {
            System.err.println(
                new StringBuffer().append("RepositoryManager: Unable to create ")
                                  .append(dirToBeCreated.getAbsolutePath())
                                  .toString());
        }

        return retryAttempts < 10;
    }

}
