/*
 * Declares the callbacks a presenter uses to update the other user's home page. They cover the
 * profile, the background image, the follow button state, the dynamic list, loading and error
 * states, and opening one book or the full book list.
 */
package contract;

import android.graphics.Bitmap;

import com.lorvolin.mprepubreader.entity.BookEntity;
import com.lorvolin.mprepubreader.entity.UserInfoEntity;

import java.util.ArrayList;

/**
 * The other user's home page, as its presenter drives it.
 */
public interface ContactInfoView {
    void showUserInfo(UserInfoEntity userInfo);
    void hideUserInfo();
    void showDynamicList(ArrayList dataList, boolean reset);
    void setBackgroundBitmap(Bitmap bitmap);
    void showFollowButton();
    void showFollowedButton();
    void showMenu();
    void showLoadError(String info);
    void showLoadingMore();
    void startAttentionRequest();
    void openBookDetail(BookEntity book);
    void openAllBooks(String allBooksNumber);
    void reloadList();
}
