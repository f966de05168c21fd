package reader;

import android.content.Context;
import android.content.Intent;

import com.lorvolin.mprepubreader.activity.PDFReadActivity;
import com.lorvolin.mprepubreader.entity.BookEntity;

/**
 * Checked before a book is opened in the EPUB reader: a PDF book is opened in the PDF reader
 * instead, and the caller is told not to start ReaderActivity.
 */
public final class ReaderOpenGuard {
    private ReaderOpenGuard() {
    }

    /** True when the open was handled here (or there is no book), false to go on to ReaderActivity. */
    public static boolean interceptOpen(Context context, BookEntity book) {
        if (book == null) {
            return true;
        }
        if ("pdf".equalsIgnoreCase(book.bookType)) {
            Intent intent = new Intent(context, PDFReadActivity.class);
            intent.putExtra("mBookEntity", book);
            intent.putExtra("mode", "STANDARD_MODE");
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
