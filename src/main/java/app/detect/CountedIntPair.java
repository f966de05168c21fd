/*
 * An IntPair that also carries the PatternInfo it came from and a hit count, which starts at zero
 * and rises by one per increment call.
 */
package app.detect;

final class CountedIntPair extends IntPair {
    private final PatternInfo owner;
    private int count;

    CountedIntPair(int first, int second, PatternInfo owner) {
        super(first, second);
        this.owner = owner;
    }

    final int getCount() {
        return this.count;
    }

    final PatternInfo getOwner() {
        return this.owner;
    }

    final void increment() {
        this.count += 1;
    }
}
