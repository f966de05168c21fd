package app.order2;

/**
 * The paper-book order screen as OrderDetailPresenter reports to it.
 */
public interface OrderDetailView {
    void onDetailLoaded(OrderDetailEntity detail);

    void showEmptyState();

    void showConfirmButton();

    void hideConfirmButton();
}
