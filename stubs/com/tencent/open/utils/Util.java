// Stand-in for the QQ Connect SDK (com.tencent.open.utils, not on Maven Central).
package com.tencent.open.utils;

import java.nio.charset.StandardCharsets;

public class Util {
    public static byte[] getBytesUTF8(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }
}
