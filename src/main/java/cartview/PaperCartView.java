package cartview;

/**
 * The paper-book cart tab that CartPresenter2 drives; the presenter calls into CartFragment
 * directly, so the type only marks who may be handed to it.
 */
public interface PaperCartView {
}
