// Stand-in for the installer's UUID, which is not to be had here: a random id, written as text and read back from it.
package com.zerog.registry;

public class UUID {
    private final java.util.UUID value;

    public UUID() {
        value = java.util.UUID.randomUUID();
    }

    public UUID(String text) {
        value = java.util.UUID.fromString(text);
    }

    public String toString() {
        return value.toString();
    }

    public boolean equals(Object other) {
        return (other instanceof UUID) && value.equals(((UUID)other).value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
