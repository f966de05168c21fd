package addressmodel;

import java.util.ArrayList;

/**
 * The address list screen as AddressPresenter reports to it.
 */
public interface AddressListener {
    void showAddresses(ArrayList addresses);

    void showLoadError(String message);

    void showDeleteError();

    void onDeleteSucceeded();
}
