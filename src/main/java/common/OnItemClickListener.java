package common;

/**
 * Item-click listener of PublishBookAdapter; the adapter handles the click itself and reads the
 * listener's target.
 */
public interface OnItemClickListener {
}
