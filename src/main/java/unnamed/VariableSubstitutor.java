/*
 * Keeps one process-wide table of installer variables and rewrites $NAME$ markers in text from it,
 * so a value set by one caller is seen by every later one.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Replaces each $NAME$ in a text with the value the installer set for NAME.
 */
public class VariableSubstitutor {
    private static VariableSubstitutor instance = null;
    private final Hashtable variables = new Hashtable();

    public static VariableSubstitutor getInstance() {
        if(instance == null) {
            instance = new VariableSubstitutor();
        }

        return instance;
    }

    /**
     * Hashtable takes no nulls, so a null name or value throws NullPointerException.
     */
    public void setVariable(String name, String value) {
        variables.put(name, value);
    }

    // Unknown names stay as they are.
    public String substitute(String text) {
        StringBuffer out = new StringBuffer();
        int start = 0;
        int open;
        int close;

        while(((open = text.indexOf('$', start)) >= 0) && ((close = text.indexOf('$', open + 1)) >= 0)) {
            Object value = variables.get(text.substring(open + 1, close));

            // An unknown name keeps its opening '$' and text but not its closing '$', which may
            // open the next name: with only B set, "$A$B$" gives "$Ax". A '$' with no partner is
            // copied as is by the final append.
            if(value == null) {
                out.append(text.substring(start, close));
                start = close;
            } else {
                out.append(text.substring(start, open)).append(value);
                start = close + 1;
            }
        }

        return out.append(text.substring(start)).toString();
    }
}
