/*
 * Checks the argument helpers: a failed null check throws an Error carrying its message, and a
 * node address takes six bytes and rejects five.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class AssertTest {

    @Test
    public void failedCheckThrowsAnErrorWithTheMessage() {
        Assert.checkArgument(true);
        Assert.checkNotNull("name", "value");

        try {
            Assert.checkNotNull("name", null);
            // fail() throws AssertionError, itself an Error caught below; its null message still
            // fails the assertEquals.
            fail();
        } catch(Error e) {
            assertEquals("name", e.getMessage());
        }
    }

    @Test
    public void nodeAddressTakesOnlySixBytes() {
        new NodeAddress().setAddress(new byte[6]);

        try {
            new NodeAddress().setAddress(new byte[5]);
            fail();
        } catch(IllegalArgumentException e) {
        }
    }
}
