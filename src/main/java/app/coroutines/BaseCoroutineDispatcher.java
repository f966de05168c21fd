/*
 * Abstract main dispatcher that also implements Delay, adding no members.
 */
package app.coroutines;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class BaseCoroutineDispatcher extends MainCoroutineDispatcher implements Delay {
}
