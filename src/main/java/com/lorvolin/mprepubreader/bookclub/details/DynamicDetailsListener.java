/*
 * An empty package-private interface that declares no methods or constants.
 */
package com.lorvolin.mprepubreader.bookclub.details;

interface DynamicDetailsListener
{
}
