package unnamed;

/**
 * Holds a 6-byte address together with a sequence value and flags.
 */
public class NodeAddress {

    public long sequence;
    public byte[] address = new byte[6];
    public short flags;

    public NodeAddress() {}

    /**
     * Accepts only arrays of exactly six bytes and stores that same array; a null array throws
     * NullPointerException in the length check.
     */
    public void setAddress(byte[] bytes) {
        checkLength(bytes);
        this.address = bytes;
    }

    private static void checkLength(byte[] bytes) {
        if(bytes.length != 6) throw new IllegalArgumentException();
    }
}
