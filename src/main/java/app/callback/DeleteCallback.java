package app.callback;

/**
 * Actions of the bookshelf's delete popup (DeleteBookPopupWindow).
 */
public interface DeleteCallback {

    /** Deletes the chosen folder with all its books. */
    void deleteFolder();

    /** Deletes the chosen book; deleteFile also removes its downloaded file. */
    void deleteSelected(boolean deleteFile);

    /** Removes the chosen book's downloaded file. */
    void deleteLocalFiles();

    /** Deletes the chosen book from the shelf. */
    void deleteBook();
}
