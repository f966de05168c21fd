/*
 * Empty marker interface with no methods; code holding one casts it to a concrete implementation
 * to use it.
 */
package com.lorvolin.mprepubreader.widgets.nomal;

public abstract interface ActionCallback
{
}
