package contract;

import com.lorvolin.mprepubreader.entity.BookEntity;

/**
 * Presenter of the other user's home page: profile, follow state and the dynamic list.
 */
public interface PresenterContract {
    void loadUserInfo();
    void onActionClick(int type);
    void unsubscribeAccount();
    void refreshAttentionView();
    void closePage();
    void detach();
    void loadMore();
    void onAttentionResult(int responseCode);
    void refresh();
    void showReadBooksCount();
    void showBook(BookEntity book);
    void openLargeLogo();
}
