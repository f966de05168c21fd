// Stand-in for the native side of libEpubJNI that com.lorvolin.epubreader.htmlrender.RenderController
// declares (the library is not part of the sources): hands the painter, canvas and listener to the
// EPUB stand-in, ShadowUserEventHandler.
package shadows;

import com.lorvolin.epubreader.htmlrender.IActionListener;
import com.lorvolin.epubreader.htmlrender.IHtmlCanvas;
import com.lorvolin.epubreader.htmlrender.IHtmlPainter;
import com.lorvolin.epubreader.htmlrender.ITextSplit;
import com.lorvolin.epubreader.htmlrender.RenderController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = RenderController.class, isInAndroidSdk = false)
public class ShadowRenderController {
    @Implementation
    protected static void nativeInit(IHtmlPainter painter, IHtmlCanvas canvas, IActionListener listener, ITextSplit split) {
        ShadowUserEventHandler.init(painter, canvas, listener);
    }

    @Implementation
    protected static void nativeUnInit() {
        ShadowUserEventHandler.init(null, null, null);
    }
}
