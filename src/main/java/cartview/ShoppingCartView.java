package cartview;

/**
 * The e-book cart tab that CartPresenter drives; the presenter calls into ShoppingCartFragment
 * directly, so the type only marks who may be handed to it.
 */
public interface ShoppingCartView {
}
