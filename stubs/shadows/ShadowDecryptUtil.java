// Stand-in for the native content-key library behind com.lorvolin.util.encrypt.DecryptUtil (not
// part of the sources): it always refuses, like a licence server that grants no key, so an
// encrypted book does not open. It makes no key and writes nothing.
package shadows;

import com.lorvolin.util.encrypt.DecryptUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DecryptUtil.class, isInAndroidSdk = false)
public class ShadowDecryptUtil {
    @Implementation
    protected static int a(byte[] key, int keyLen, byte[] in, int inLen, byte[] out, int[] outLen) {
        outLen[0] = 0;
        return -1;
    }
}
