package app.coroutines;

import kotlinx.coroutines.a1_2;
import kotlinx.coroutines.y_2;

/**
 * Combines the two base types; it adds no members of its own.
 */
public abstract class BaseCoroutineDispatcher extends a1_2 implements y_2 {
}
