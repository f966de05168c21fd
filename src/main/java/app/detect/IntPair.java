/*
 * Immutable pair of ints compared by value. equals accepts any IntPair subclass with matching
 * fields, so a CountedIntPair's count and owner are ignored.
 */
package app.detect;

public class IntPair {
    private final int second;
    private final int first;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public final int getSecond() {
        return this.second;
    }

    public final int getFirst() {
        return this.first;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntPair)) {
            return false;
        }
        IntPair other = (IntPair) o;
        return first == other.first && second == other.second;
    }

    @Override
    public final int hashCode() {
        // Swapped pairs such as (3,5) and (5,3) both hash to 6 but are not equal.
        return this.first ^ this.second;
    }

    @Override
    public final String toString() {
        // Formats as first(second), for example 3(5).
        return this.first + "(" + this.second + ')';
    }
}
