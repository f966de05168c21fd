/*
 * Bundles callbacks for audio bubbles, fullscreen changes and TTS timer completion, casting the
 * untyped host differently per callback. A bubble change stops all reader playback, and timer
 * completion stops voice play. A fullscreen change sets the panel's popupOffsetY to zero when
 * visible, or otherwise to the navigation bar height.
 */
package reader.popup;

import com.lorvolin.mprepubreader.application.BaseActivity;
import com.lorvolin.mprepubreader.ttsvoice.interfaces.OnTimeCompleteListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioBubbleListener;
import com.lorvolin.mprepubreader.widgets.nomal.AudioPlayBubble;

/** Inner callbacks bound to the TTS bubble + fullscreen listener. */
final class VoicePlayCallbacks
        implements FullscreenListener, OnTimeCompleteListener, AudioBubbleListener {
    /**
     * onBubbleChanged needs a NotePopupCallback, while the fullscreen and timer callbacks need a
     * ReaderMenuController; a mismatch throws ClassCastException.
     */
    final Object host; // Either ReaderMenuController or NotePopupCallback

    public VoicePlayCallbacks(Object host) {
        this.host = host;
    }

    @Override
    public final void onBubbleChanged(AudioPlayBubble bubble) {
        ((NotePopupCallback) host).panel.readerStatus.stopAll();
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onFullscreenChanged(boolean visible) {
        ReaderMenuController self = (ReaderMenuController) host;
        if (visible) {
            self.popupOffsetY = 0;
        } else {
            BaseActivity activity = self.activity;
            int height = 0;
            // The public android dimen is tried first; a missing id or a non-positive size falls
            // through to the reflective lookup below.
            int identifier = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (identifier > 0) {
                height = activity.getResources().getDimensionPixelSize(identifier);
            }
            if (height <= 0) {
                // Fall back to the internal dimension resource via reflection
                try {
                    Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                    Object dimenInstance = dimenClass.newInstance();
                    int resourceId = Integer.parseInt(
                            dimenClass.getField("navigation_bar_height").get(dimenInstance).toString());
                    height = activity.getResources().getDimensionPixelSize(resourceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If both lookups fail, the offset stays 0.
            self.popupOffsetY = height;
        }
    }

    @Override
    public final void onTimeComplete() {
        ((ReaderMenuController) host).stopVoicePlay(true);
    }
}
