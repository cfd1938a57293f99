/*
 * Sets the POSIX mode of a file from an octal string, optionally for a whole folder tree, and sets
 * the mode or owner that a pair of index and text selects. Failures to set a mode or owner are
 * printed to standard error and do not stop the work.
 */
package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Sets the mode and owner of files on Unix.
 */
public class FilePermissions {
    private static FilePermissions instance = null;

    public static FilePermissions getInstance() {
        if(instance == null) {
            instance = new FilePermissions();
        }

        return instance;
    }

    // Sets an octal mode such as "777".
    public void setPermissions(String path, String mode, boolean recursive) {
        // Reads the text in base 8, and a digit above 7 throws. For example, "754" gives 492.
        int bits = Integer.parseInt(mode, 8);
        StringBuffer text = new StringBuffer();

        for(int i = 8; i >= 0; i--) {
            // Bit i is set as "rwx".charAt((8 - i) % 3), so "754" becomes rwxr-xr--.
            text.append((((bits >> i) & 1) != 0) ? "rwx".charAt((8 - i) % 3) : '-');
        }

        try {
            Files.setPosixFilePermissions(new File(path).toPath(), PosixFilePermissions.fromString(text.toString()));
        } catch(Exception e) {
            System.err.println("FilePermissions: unable to set the mode of " + path + ": " + e.getMessage());
        }

        // listFiles returns null for a plain file, so the recursion ends there, and every child
        // gets the same mode.
        File[] children = new File(path).listFiles();

        for(int i = 0; recursive && (children != null) && (i < children.length); i++) {
            setPermissions(children[i].getPath(), mode, true);
        }
    }

    // Sets what the indexes name from the strings beside them: 0 the mode, 1 the owner.
    public void setPermissionsFromTemplate(String path, int[] stringIndexes, String[] strings) {
        // Indexes other than 0 and 1 are skipped; strings needs at least as many entries as
        // stringIndexes.
        for(int i = 0; i < stringIndexes.length; i++) {
            if(stringIndexes[i] == 0) {
                setPermissions(path, strings[i], false);
            } else if(stringIndexes[i] == 1) {
                try {
                    Path file = new File(path).toPath();
                    // The owner is looked up by name through the file system's principal lookup
                    // service.
                    Files.setOwner(file, file.getFileSystem().getUserPrincipalLookupService().lookupPrincipalByName(strings[i]));
                } catch(Exception e) {
                    System.err.println("FilePermissions: unable to set the owner of " + path + ": " + e.getMessage());
                }
            }
        }
    }
}
