/*
 * An ApplicationListener subtype that declares no methods of its own.
 */
package app.contract;

import com.lorvolin.mprepubreader.application.ApplicationListener;

public interface PresenterContract extends ApplicationListener {
}
