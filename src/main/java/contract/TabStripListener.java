package contract;

/**
 * Told when the publisher store's category strip changes tab; the strip drives the pager itself,
 * so no callback is made on it.
 */
public interface TabStripListener {
}
