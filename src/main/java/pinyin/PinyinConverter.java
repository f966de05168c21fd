package pinyin;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Spells Chinese characters in pinyin (lower case, no tones, syllables run together) so that
 * names sort and group by Latin initials; other characters are kept. Uses ICU's Han-Latin
 * transliteration (Android 10 and later); on older systems the text is returned as it is.
 */
public final class PinyinConverter {
    private static PinyinConverter instance;
    private Transliterator transliterator;

    private PinyinConverter() {
    }

    public static synchronized PinyinConverter getInstance() {
        if (instance == null) {
            instance = new PinyinConverter();
        }
        return instance;
    }

    public synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x4E00 && c <= 0x9FA5) {
                builder.append(transliterator.transliterate(String.valueOf(c)).trim());
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
