// Stand-in for the reading pen's native code library libmprcode (com.lorvolin.ndk.MprCodeHandler;
// not part of the sources): no pen code is converted to a real code.
package shadows;

import com.lorvolin.ndk.MprCodeHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MprCodeHandler.class, isInAndroidSdk = false)
public class ShadowMprCodeHandler {
    @Implementation
    protected static boolean convertTorealcode(byte[] code, String[] codeType, String[] realCode) {
        return false;
    }
}
