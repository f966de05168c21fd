/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.lorvolin.mprepubreader.application;

public interface ApplicationListener {}
