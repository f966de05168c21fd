package common;

import androidx.fragment.app.FragmentManager;

/**
 * A screen that swaps its tab fragments in through its own fragment manager.
 */
public interface RenderCallbackBridge {
    FragmentManager getSupportFragmentManager();
}
