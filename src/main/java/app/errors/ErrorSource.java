/*
 * Two error origins, each carrying a fixed integer code from getCode.
 */
package app.errors;

public enum ErrorSource {
    LEGIT(1),
    ALIEN(2);

    private final int code;

    private ErrorSource(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
