package contract;

import java.util.ArrayList;

/**
 * A publisher-store screen as PublishListLoader reports the title menus and the book pages to it.
 */
public interface PublishStoreView {
    void onTitleMenusLoaded(ArrayList menus);

    void onTitleMenusFailed();

    void onDataLoaded(ArrayList books, boolean loadMore);

    void showEmpty();
}
