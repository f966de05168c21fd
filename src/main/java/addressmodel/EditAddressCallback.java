package addressmodel;

/**
 * The address editor as EditAddressPresenter reports the create, update and delete results to it.
 */
public interface EditAddressCallback {
    void onCreateSucceeded();

    void showCreateError();

    void onUpdateSucceeded();

    void showUpdateError();

    void onDeleteSucceeded();

    void onDeleteFailed();
}
