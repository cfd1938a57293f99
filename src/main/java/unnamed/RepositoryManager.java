package unnamed;

import java.io.IOException;

/**
 * This abstract class is the interface through which the registry is
 * read and written to.  It is a singleton.
 */
public abstract class RepositoryManager {

    private static RepositoryManager instance;

    /**
     * Always yields an XmlRepositoryManager, created on the first call and shared afterwards.
     */
    public static RepositoryManager getInstance() {
        if(instance == null) {
            instance = new XmlRepositoryManager();
        }

        return instance;
    }

    public abstract Registry loadGlobalRepository() throws IOException, RegistryException;

    public abstract Registry loadLocalRepository(String pathStr) throws IOException, RegistryException;

    public abstract void saveRepository(Registry repo) throws IOException;

}
