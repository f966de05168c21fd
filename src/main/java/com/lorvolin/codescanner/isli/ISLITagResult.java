/*
 * Plain holder for one decode outcome: the code string, optional parity bytes, boundary point
 * coordinates kept as separate x and y arrays, and brightness. The constructors and setters keep
 * the arrays they are given by reference, so later changes to those arrays show through the
 * getters.
 */
package com.lorvolin.codescanner.isli;

public class ISLITagResult {
    /**
     * Static and mutable, so one value is shared by every instance; it starts empty.
     */
    public static String baseUrl = "";

    // isli code
    private String islicode;

    // parity check data
    private byte[] parity_data;

    // position of region of interests (boundary points)
    private short[] feax;
    private short[] feay;

    // brightness
    private int[] brightness;

    public ISLITagResult() {
    }

    public int[] getBrightness() {
        return brightness;
    }

    public short[] getFeax() {
        return feax;
    }

    public short[] getFeay() {
        return feay;
    }

    public String getIslicode() {
        return islicode;
    }

    public byte[] getParity_data() {
        return parity_data;
    }

    public void setBrightness(int[] brightness) {
        this.brightness = brightness;
    }

    public void setFeax(short[] feax) {
        this.feax = feax;
    }

    public void setFeay(short[] feay) {
        this.feay = feay;
    }

    public void setIslicode(String islicode) {
        this.islicode = islicode;
    }

    public void setParity_data(byte[] parity_data) {
        this.parity_data = parity_data;
    }

    /**
     * This form also sets parity_data; the three-argument form leaves both parity_data and
     * brightness null.
     */
    public ISLITagResult(String islicode, byte[]parity_data, short[] feax, short[] feay) {
        this.islicode = islicode;
        this.parity_data = parity_data;
        this.feax = feax;
        this.feay = feay;
    }

    public ISLITagResult(String islicode, short[] feax, short[] feay) {
        this.islicode = islicode;
        this.feax = feax;
        this.feay = feay;
    }
}
