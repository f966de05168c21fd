package media.player;

import android.view.View;

/**
 * 描述：Reader页面内容视图获取者
 *
 */
public interface ReaderPageProvider {
    /**
     * 得到头部视图
     */
    View previousView();

    /**
     * 得到内容视图
     */
    View currentView();

    /**
     * 得到尾部视图
     */
    View nextView();
}
