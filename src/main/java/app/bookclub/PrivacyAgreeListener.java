package app.bookclub;

// Notified when the user agrees in the privacy dialog.
public interface PrivacyAgreeListener {
    void onAgreed();
}
