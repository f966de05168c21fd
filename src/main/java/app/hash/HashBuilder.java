/*
 * Accumulates a hash starting at 1. Each update multiplies by 31, wrapping on int overflow, then
 * adds the value's hash: 0 for null or false, 1 for true.
 */
package app.hash;

public final class HashBuilder {
    private int hash = 1;

    public final int getHash() {
        return this.hash;
    }

    public final void update(Object value) {
        int base = this.hash * 31;
        int valueHash = value == null ? 0 : value.hashCode();
        this.hash = base + valueHash;
    }

    public final void updateBoolean(boolean value) {
        this.hash = (this.hash * 31) + (value ? 1 : 0);
    }
}
