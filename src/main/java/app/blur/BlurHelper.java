package app.blur;

/**
 * Held by BlurProcessor for each source bitmap; the blur itself is done by BlurWorker.
 */
final class BlurHelper {
}
