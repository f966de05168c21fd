/*
 * Interface with no members; it declares no behavior of its own.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public interface Marker {

}
