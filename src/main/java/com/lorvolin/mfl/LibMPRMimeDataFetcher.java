/*
 * Loads two native libraries when the class is first initialized and declares two private native
 * methods, each mapping an input file name to a string.
 */
package com.lorvolin.mfl;

public class LibMPRMimeDataFetcher {
	static {
		System.loadLibrary("jnifatio");
		System.loadLibrary("MPRMimeDataFetcherjni");
	}

	private static native String GetMimeDataFromJNI(String inpFileName);
	private static native String GetMprFileInfoFromJNI(String inpFileName);
}
