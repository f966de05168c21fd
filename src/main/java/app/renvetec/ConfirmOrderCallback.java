package app.renvetec;

import com.lorvolin.mprepubreader.entity.AddressInfoEntity;

import java.util.ArrayList;

/**
 * The paper-book confirm-order screen as PagerOrderPresenter reports the default address and the
 * priced goods rows to it.
 */
public interface ConfirmOrderCallback {
    void showNoAddress();

    void showAddress(AddressInfoEntity address);

    void showEntities(ArrayList goodsRows);

    void showEmptyState();
}
