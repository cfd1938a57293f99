package unnamed;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.CRC32;

/**
 * What the registry needs to know of the system and do on it.
 */
public class SystemUtil {
    /**
     * A missing os.name reads as "", so any system not named Windows, an unknown one too, counts
     * as Unix.
     */
    public static final boolean IS_WINDOWS = System.getProperty("os.name", "").startsWith("Windows");
    public static final boolean IS_UNIX = !IS_WINDOWS;
    /**
     * Only the exact text "true" turns this on; a missing or other value leaves it off.
     */
    public static final boolean USE_OWNER_PERMISSIONS = "true".equals(System.getProperty("lax.owner.permissions", ""));

    // The user the installer runs as.
    public static String getOwner() {
        return System.getProperty("user.name");
    }

    public static boolean isOwnerKnown() {
        // A null or empty user name counts as unknown.
        return (getOwner() != null) && (getOwner().length() > 0);
    }

    // Runs the command and, when wait is set, waits for its end, printing its output behind the prefix when
    // showOutput is set; its errors go to System.err when showErrors is set. Returns its exit code, or -1.
    public static int exec(String[] command, boolean wait, String prefix, boolean showOutput, boolean showErrors) {
        try {
            // Without wait the output is discarded, so no unread pipe fills up. INHERIT sends
            // errors to the process's own error stream, which System.setErr does not redirect.
            Process process = new ProcessBuilder(command).redirectOutput(wait ? ProcessBuilder.Redirect.PIPE
                                                                             : ProcessBuilder.Redirect.DISCARD)
                                                         .redirectError(showErrors ? ProcessBuilder.Redirect.INHERIT
                                                                                  : ProcessBuilder.Redirect.DISCARD).start();
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;

            // The output is read to its end before waitFor, so a child that writes much cannot
            // block on a full pipe.
            while(wait && ((line = output.readLine()) != null)) {
                if(showOutput) {
                    System.err.println(prefix + line);
                }
            }

            output.close();

            // Without wait this is 0 at once, whatever the command later exits with.
            return wait ? process.waitFor() : 0;
        } catch(Exception e) {
            System.err.println("SystemUtil: unable to run " + command[0] + ": " + e.getMessage());

            return -1;
        }
    }

    // A CRC32 of the file's content, or -1 when it can't be read.
    public static long checksum(String path) {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];

        try {
            InputStream stream = new FileInputStream(path);

            try {
                int count;

                // "abc" gives 891568578 and an empty file 0. A CRC32 lies in 0 to 2^32-1, so -1
                // never clashes with one.
                while((count = stream.read(buffer)) > 0) {
                    crc.update(buffer, 0, count);
                }
            } finally {
                stream.close();
            }
        } catch(IOException e) {
            return -1;
        }

        return crc.getValue();
    }
}
