// Stand-in for the native EPUB renderer libEpubJNI (com.lorvolin.epubreader.htmlrender.UserEventHandler;
// the library is not part of the sources): reads the EPUB as the zip it is (or its unpacked folder),
// lays each section's text out in plain lines with the painter's metrics, draws a page's lines through
// the canvas, and answers the navigation, search, selection, CFI and sentence calls from that layout.
// A book whose content is encrypted (META-INF/encryption.xml) is refused: no key opens it here.
package shadows;

import android.graphics.Rect;

import com.lorvolin.epubreader.entity.BookMarkEntity;
import com.lorvolin.epubreader.entity.NoteMarkEntity;
import com.lorvolin.epubreader.entity.PageInfoEntity;
import com.lorvolin.epubreader.entity.SearchResultEntity;
import com.lorvolin.epubreader.entity.SectionInfoEntity;
import com.lorvolin.epubreader.entity.TRectEntity;
import com.lorvolin.epubreader.entity.TextSentenceEntity;
import com.lorvolin.epubreader.htmlrender.IActionListener;
import com.lorvolin.epubreader.htmlrender.IHtmlCanvas;
import com.lorvolin.epubreader.htmlrender.IHtmlPainter;
import com.lorvolin.epubreader.htmlrender.UserEventHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Implements(value = UserEventHandler.class, isInAndroidSdk = false)
public class ShadowUserEventHandler {
    static IHtmlPainter painter;
    static IHtmlCanvas canvas;
    static IActionListener listener;

    private static Map<String, byte[]> files;
    private static String opfDir = "";
    private static final List<Section> sections = new ArrayList<>();
    private static final List<SectionInfoEntity> toc = new ArrayList<>();
    private static String coverHref;
    private static int current;
    // the selection: section, then start and end as (paragraph, offset), end exclusive
    private static int selSection = -1, selStartPara, selStartOff, selEndPara, selEndOff;

    /** One spine item: its href (from the OPF folder), paragraphs, anchors and the layout it last had. */
    static final class Section {
        String href;
        final List<String> paras = new ArrayList<>();
        final Map<String, Integer> anchors = new HashMap<>();
        Layout layout;
    }

    static final class Line {
        int para, start, end, top;
        float[] x; // left edge of each character of the line, and the line's right end last
    }

    static final class Layout {
        String key;
        int fontSize, lineHeight, height;
        final List<Line> lines = new ArrayList<>();
        final List<int[]> pages = new ArrayList<>(); // {startPos, endPos}
    }

    static void init(IHtmlPainter p, IHtmlCanvas c, IActionListener l) {
        painter = p;
        canvas = c;
        listener = l;
    }

    @Resetter
    public static void reset() {
        painter = null;
        canvas = null;
        listener = null;
        close();
    }

    private static void close() {
        files = null;
        sections.clear();
        toc.clear();
        coverHref = null;
        current = 0;
        selSection = -1;
    }

    // ---- opening -------------------------------------------------------------------------------

    @Implementation
    protected static boolean epubOpen(String epubFile) {
        close();
        try {
            File f = new File(epubFile);
            files = new HashMap<>();
            if (f.isDirectory()) {
                readFolder(f, "");
            } else {
                try (ZipInputStream in = new ZipInputStream(new FileInputStream(f))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (!e.isDirectory()) {
                            files.put(e.getName(), readAll(in));
                        }
                    }
                }
            }
            // encrypted content needs the content key, which no stand-in has
            if (files.containsKey("META-INF/encryption.xml")) {
                close();
                return false;
            }
            return readPackage();
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
    }

    @Implementation
    protected static boolean epubOpen(String epubFile, byte[] key, int keyLen) {
        return epubOpen(epubFile);
    }

    @Implementation
    protected static void epubClose() {
        close();
    }

    private static void readFolder(File dir, String prefix) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                readFolder(f, prefix + f.getName() + "/");
            } else {
                files.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(String path) {
        byte[] b = files.get(path);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(3)) : null;
    }

    private static String resolve(String base, String href) {
        String path = base + href;
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (p.equals("..")) {
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else if (!p.isEmpty() && !p.equals(".")) {
                parts.add(p);
            }
        }
        return String.join("/", parts);
    }

    private static boolean readPackage() {
        String container = text("META-INF/container.xml");
        if (container == null) {
            return false;
        }
        Matcher root = Pattern.compile("<rootfile\\b[^>]*>").matcher(container);
        String opfPath = root.find() ? attr(root.group(), "full-path") : null;
        String opf = opfPath == null ? null : text(opfPath);
        if (opf == null) {
            return false;
        }
        opfDir = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
        Map<String, String> hrefs = new HashMap<>();
        String ncx = null, nav = null, coverId = null;
        Matcher items = Pattern.compile("<item\\b[^>]*>").matcher(opf);
        while (items.find()) {
            String tag = items.group(), id = attr(tag, "id"), href = attr(tag, "href");
            if (id == null || href == null) continue;
            hrefs.put(id, href);
            String props = attr(tag, "properties"), type = attr(tag, "media-type");
            if (props != null && props.contains("nav")) nav = href;
            if (props != null && props.contains("cover-image")) coverHref = href;
            if ("application/x-dtbncx+xml".equals(type)) ncx = href;
        }
        Matcher meta = Pattern.compile("<meta\\b[^>]*name\\s*=\\s*[\"']cover[\"'][^>]*>").matcher(opf);
        if (coverHref == null && meta.find()) {
            coverId = attr(meta.group(), "content");
            coverHref = hrefs.get(coverId);
        }
        Matcher refs = Pattern.compile("<itemref\\b[^>]*>").matcher(opf);
        while (refs.find()) {
            String href = hrefs.get(attr(refs.group(), "idref"));
            String xhtml = href == null ? null : text(resolve(opfDir, href));
            if (xhtml == null) continue;
            Section s = new Section();
            s.href = resolve("", href);
            parseXhtml(xhtml, s);
            sections.add(s);
        }
        if (sections.isEmpty()) {
            return false;
        }
        if (ncx != null && text(resolve(opfDir, ncx)) != null) {
            readToc(text(resolve(opfDir, ncx)), resolve(opfDir, ncx), true);
        } else if (nav != null && text(resolve(opfDir, nav)) != null) {
            readToc(text(resolve(opfDir, nav)), resolve(opfDir, nav), false);
        }
        if (toc.isEmpty()) {
            for (int i = 0; i < sections.size(); i++) {
                SectionInfoEntity e = new SectionInfoEntity();
                List<String> paras = sections.get(i).paras;
                e.title = paras.isEmpty() ? "" : paras.get(0);
                e.src = sections.get(i).href;
                e.source = i;
                toc.add(e);
            }
        }
        return true;
    }

    /** NCX navPoints or a nav document's links, in reading order, with their nesting depth. */
    private static void readToc(String doc, String docPath, boolean isNcx) {
        String base = docPath.contains("/") ? docPath.substring(0, docPath.lastIndexOf('/') + 1) : "";
        if (!isNcx) {
            Matcher navs = Pattern.compile("(?s)<nav\\b[^>]*toc[^>]*>(.*?)</nav>").matcher(doc);
            if (navs.find()) doc = navs.group(1);
        }
        Pattern token = isNcx
                ? Pattern.compile("(?s)<navPoint\\b|</navPoint>|<text>(.*?)</text>|<content\\b[^>]*>")
                : Pattern.compile("(?s)<ol\\b|</ol>|<a\\b([^>]*)>(.*?)</a>");
        Matcher m = token.matcher(doc);
        int depth = 0;
        String label = null;
        while (m.find()) {
            String t = m.group();
            if (t.startsWith("<navPoint") || t.startsWith("<ol")) {
                depth++;
            } else if (t.startsWith("</")) {
                depth--;
            } else if (t.startsWith("<text")) {
                label = plain(m.group(1));
            } else {
                String href = isNcx ? attr(t, "src") : attr(" " + m.group(1), "href");
                if (!isNcx) label = plain(m.group(2));
                if (href == null) continue;
                String src = resolve("", relativeToOpf(resolve(base, href)));
                int section = sectionOf(src);
                if (section < 0) continue;
                SectionInfoEntity e = new SectionInfoEntity();
                e.title = label == null ? "" : label;
                e.src = src;
                e.source = section;
                e.level = Math.max(0, depth - 1);
                toc.add(e);
            }
        }
    }

    private static String relativeToOpf(String path) {
        return path.startsWith(opfDir) ? path.substring(opfDir.length()) : path;
    }

    private static int sectionOf(String href) {
        String file = href.contains("#") ? href.substring(0, href.indexOf('#')) : href;
        file = resolve("", file);
        for (int i = 0; i < sections.size(); i++) {
            String h = sections.get(i).href;
            if (h.equals(file) || h.endsWith("/" + file) || file.endsWith("/" + h)) return i;
        }
        return -1;
    }

    private static final Pattern BLOCK = Pattern.compile(
            "(?i)</?(p|div|h[1-6]|li|br|tr|blockquote|section|article|pre|dt|dd|title)\\b[^>]*>");

    /** The body's text as paragraphs; block tags break paragraphs, other tags are dropped. */
    private static void parseXhtml(String xhtml, Section s) {
        String body = xhtml.replaceAll("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>", "");
        Matcher tags = Pattern.compile("<[^>]*>").matcher(body);
        StringBuilder para = new StringBuilder();
        int last = 0;
        while (tags.find()) {
            para.append(body, last, tags.start());
            last = tags.end();
            String tag = tags.group();
            if (BLOCK.matcher(tag).matches()) {
                addPara(s, para);
            }
            String id = tag.startsWith("</") ? null : attr(tag, "id");
            if (id != null) {
                s.anchors.put(id, s.paras.size());
            }
        }
        para.append(body.substring(last));
        addPara(s, para);
    }

    private static void addPara(Section s, StringBuilder para) {
        String p = plain(para.toString());
        para.setLength(0);
        if (!p.isEmpty()) {
            s.paras.add(p);
        }
    }

    private static String plain(String html) {
        String t = html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(t);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int cp = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(cp))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    // ---- layout --------------------------------------------------------------------------------

    /** The section laid out for the painter's current page size, font size and line spacing. */
    static Layout layout(int index) {
        Section s = sections.get(index);
        int width = Math.max(1, painter.GetWidth());
        int pageHeight = Math.max(1, painter.GetHeight());
        int fontSize = Math.max(1, (int) (painter.GetFontSize(0) * painter.GetFontScale()));
        float lineScale = painter.GetLineHeightScale();
        // a host without real font metrics answers the same height for every size; a line is then
        // a plain 1.25 font sizes high
        int fontHeight = painter.GetFontHeight(fontSize);
        if (fontHeight <= 0 || fontHeight == painter.GetFontHeight(fontSize * 2)) {
            fontHeight = fontSize * 5 / 4;
        }
        int lineHeight = Math.max(1, (int) (fontHeight * (lineScale > 0 ? lineScale : 1)));
        String key = width + "/" + pageHeight + "/" + fontSize + "/" + lineHeight;
        if (s.layout != null && s.layout.key.equals(key)) {
            return s.layout;
        }
        Layout l = new Layout();
        l.key = key;
        l.fontSize = fontSize;
        l.lineHeight = lineHeight;
        int y = 0;
        for (int p = 0; p < s.paras.size(); p++) {
            String text = s.paras.get(p);
            float[] w = new float[text.length()];
            painter.GetTextWidth(text, 0, fontSize, w);
            int start = 0;
            while (start < text.length()) {
                float run = 0;
                int end = start, lastSpace = -1;
                while (end < text.length()) {
                    float cw = w[end] > 0 ? w[end] : fontSize / 2f;
                    if (run + cw > width && end > start) break;
                    if (text.charAt(end) == ' ') lastSpace = end;
                    run += cw;
                    end++;
                }
                if (end < text.length() && lastSpace > start) end = lastSpace + 1;
                Line line = new Line();
                line.para = p;
                line.start = start;
                line.end = end;
                line.top = y;
                line.x = new float[end - start + 1];
                for (int i = start; i < end; i++) {
                    line.x[i - start + 1] = line.x[i - start] + (w[i] > 0 ? w[i] : fontSize / 2f);
                }
                l.lines.add(line);
                y += lineHeight;
                start = end;
            }
            y += lineHeight / 2;
        }
        l.height = Math.max(y, 1);
        int pageStart = 0;
        for (Line line : l.lines) {
            if (line.top + lineHeight - pageStart > pageHeight && line.top > pageStart) {
                l.pages.add(new int[]{pageStart, line.top});
                pageStart = line.top;
            }
        }
        l.pages.add(new int[]{pageStart, Math.max(l.height, pageStart + 1)});
        l.height = l.pages.get(l.pages.size() - 1)[1];
        s.layout = l;
        return l;
    }

    private static boolean open() {
        return files != null && painter != null && !sections.isEmpty();
    }

    private static PageInfoEntity page(int section, int[] bounds) {
        PageInfoEntity p = new PageInfoEntity();
        p.sectionIndex = section;
        p.startPos = bounds[0];
        p.endPos = bounds[1];
        return p;
    }

    private static int[] pageAt(Layout l, int y) {
        for (int[] b : l.pages) {
            if (y >= b[0] && y < b[1]) return b;
        }
        return l.pages.get(y < 0 ? 0 : l.pages.size() - 1);
    }

    private static Line lineOf(Layout l, int para, int off) {
        Line found = null;
        for (Line line : l.lines) {
            if (line.para < para || (line.para == para && line.start <= off)) found = line;
            else break;
        }
        return found;
    }

    private static Line lineAtY(Layout l, int y) {
        for (Line line : l.lines) {
            if (y >= line.top && y < line.top + l.lineHeight) return line;
        }
        return null;
    }

    private static int charAt(Line line, int x) {
        for (int i = 0; i < line.x.length - 1; i++) {
            if (x < line.x[i + 1]) return line.start + i;
        }
        return Math.max(line.start, line.end - 1);
    }

    @Implementation
    protected static int reflow() {
        for (Section s : sections) s.layout = null;
        return 0;
    }

    @Implementation
    protected static int getSectionCount() {
        return sections.size();
    }

    /** The size of a section in characters, which the progress figures weigh sections by. */
    @Implementation
    protected static int getSectionSize(int index) {
        if (index < 0 || index >= sections.size()) return 0;
        int n = 1;
        for (String p : sections.get(index).paras) n += p.length();
        return n;
    }

    @Implementation
    protected static boolean gotoSection(int index) {
        if (index < 0 || index >= sections.size()) return false;
        current = index;
        return true;
    }

    @Implementation
    protected static int getTotalHeight() {
        return open() ? layout(current).height : 0;
    }

    @Implementation
    protected static PageInfoEntity[] OnSeparatePage() {
        if (!open()) return new PageInfoEntity[0];
        Layout l = layout(current);
        PageInfoEntity[] pages = new PageInfoEntity[l.pages.size()];
        for (int i = 0; i < pages.length; i++) pages[i] = page(current, l.pages.get(i));
        return pages;
    }

    /** Draws the lines of the current section from startPos to endPos; a page without text is drawn plain. */
    @Implementation
    protected static int drawPage(int startPos, int endPos) {
        if (!open() || canvas == null) return 0;
        Layout l = layout(current);
        List<String> paras = sections.get(current).paras;
        for (Line line : l.lines) {
            if (line.top >= startPos && line.top < endPos) {
                canvas.drawText(paras.get(line.para).substring(line.start, line.end), 0, 0,
                        line.top - startPos, null, 400, false, false, l.fontSize);
            }
        }
        return 1;
    }

    @Implementation
    protected static SectionInfoEntity[] getSectionTitles() {
        return toc.toArray(new SectionInfoEntity[0]);
    }

    @Implementation
    protected static PageInfoEntity locateHref(String href) {
        int section = href == null ? -1 : sectionOf(relativeToOpf(resolve("", href)));
        if (section < 0 || !open()) {
            PageInfoEntity none = page(current, new int[]{0, 0});
            none.sectionIndex = -1;
            return none;
        }
        Layout l = layout(section);
        int y = 0;
        Integer para = href.contains("#") ? sections.get(section).anchors.get(href.substring(href.indexOf('#') + 1)) : null;
        if (para != null) {
            Line line = lineOf(l, para, 0);
            y = line == null ? 0 : line.top;
        }
        return page(section, pageAt(l, y));
    }

    // ---- positions (CFI) -----------------------------------------------------------------------

    private static final Pattern CFI = Pattern.compile("(?:/6/(\\d+)(?:\\[[^\\]]*\\])?!?|(\\d+)!)?/?4/(\\d+)(?:\\[[^\\]]*\\])?(?:/\\d+)*(?::(\\d+))?");

    /**
     * A position in the form the app parses (PageInfoEntity.compareCFI, NoteManager): the section
     * index, "!", the steps without a leading slash, ":" and the offset, e.g. "2!4/6:10".
     */
    static String cfi(int section, int para, int off) {
        return section + "!4/" + (2 * para + 2) + ":" + off;
    }

    /** {section, paragraph, offset} of a CFI; a CFI without its spine step is in the current section. */
    static int[] parseCfi(String cfi) {
        if (cfi == null) return null;
        Matcher m = CFI.matcher(cfi);
        if (!m.find()) return null;
        // an EPUB CFI (epubcfi(/6/4!/4/2:0)) names its spine step, the app's form its section index
        int section = m.group(1) != null ? Integer.parseInt(m.group(1)) / 2 - 1 : m.group(2) != null ? Integer.parseInt(m.group(2)) : current;
        int para = Integer.parseInt(m.group(3)) / 2 - 1;
        int off = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        if (section < 0 || section >= sections.size()) return null;
        return new int[]{section, Math.max(0, para), off};
    }

    @Implementation
    protected static PageInfoEntity getPageWithCFI(String strCFI) {
        int[] pos = parseCfi(strCFI);
        if (pos == null || !open()) return page(pos == null ? current : pos[0], new int[]{0, 0});
        Layout l = layout(pos[0]);
        Line line = lineOf(l, pos[1], pos[2]);
        return page(pos[0], pageAt(l, line == null ? 0 : line.top));
    }

    /** The first and last character positions of the section's text from startPos to endPos. */
    @Implementation
    protected static void getAreaFrontAndBackCFI(int section, int startPos, int endPos, String[] front, String[] back) {
        if (!open() || section < 0 || section >= sections.size()) return;
        Line first = null, lastLine = null;
        for (Line line : layout(section).lines) {
            if (line.top >= startPos && line.top < endPos) {
                if (first == null) first = line;
                lastLine = line;
            }
        }
        front[0] = first == null ? cfi(section, 0, 0) : cfi(section, first.para, first.start);
        back[0] = lastLine == null ? cfi(section, 0, 0) : cfi(section, lastLine.para, lastLine.end);
    }

    /** The text that starts the page at startPos of the current section, for a bookmark's title. */
    @Implementation
    protected static boolean getPosInfo(int startPos, BookMarkEntity mark) {
        if (!open()) return false;
        Layout l = layout(current);
        for (Line line : l.lines) {
            if (line.top >= startPos) {
                String text = sections.get(current).paras.get(line.para).substring(line.start);
                mark.text = text.length() > 50 ? text.substring(0, 50) : text;
                mark.sectionIndex = current;
                mark.textIndex = line.start;
                mark.itemIndex = line.para;
                return true;
            }
        }
        return false;
    }

    private static List<Rect> rects(int section, int para0, int off0, int para1, int off1) {
        List<Rect> out = new ArrayList<>();
        Layout l = layout(section);
        for (Line line : l.lines) {
            int from = line.para == para0 ? Math.max(line.start, off0) : line.start;
            int to = line.para == para1 ? Math.min(line.end, off1) : line.end;
            boolean inside = (line.para > para0 || (line.para == para0 && line.end > off0))
                    && (line.para < para1 || (line.para == para1 && line.start < off1));
            if (inside && to > from) {
                out.add(new Rect((int) line.x[from - line.start], line.top,
                        (int) Math.ceil(line.x[to - line.start]), line.top + l.lineHeight));
            }
        }
        return out;
    }

    private static TRectEntity trect(Rect r) {
        TRectEntity t = new TRectEntity();
        t.left = r.left;
        t.top = r.top;
        t.right = r.right;
        t.bottom = r.bottom;
        return t;
    }

    @Implementation
    protected static void getlocateByCFI(String cfi, TRectEntity rc) {
        int[] pos = parseCfi(cfi);
        if (pos == null || !open()) return;
        List<Rect> r = rects(pos[0], pos[1], pos[2], pos[1], pos[2] + 1);
        if (!r.isEmpty()) {
            TRectEntity t = trect(r.get(0));
            rc.left = t.left;
            rc.top = t.top;
            rc.right = t.right;
            rc.bottom = t.bottom;
        }
    }

    /** The line rectangles of a range in the current section; a range elsewhere has none on this page. */
    @Implementation
    protected static TRectEntity[] getRangeLocateByCFI(String startCfi, String endCfi, String text) {
        int[] a = parseCfi(startCfi), b = parseCfi(endCfi);
        if (a == null || b == null || a[0] != current || b[0] != current || !open()) return new TRectEntity[0];
        List<Rect> r = rects(current, a[1], a[2], b[1], b[2]);
        TRectEntity[] out = new TRectEntity[r.size()];
        for (int i = 0; i < out.length; i++) out[i] = trect(r.get(i));
        return out;
    }

    // ---- search and read-aloud -----------------------------------------------------------------

    @Implementation
    protected static SearchResultEntity[] searchText(String key) {
        List<SearchResultEntity> hits = new ArrayList<>();
        if (files == null || key == null || key.isEmpty()) return new SearchResultEntity[0];
        String k = key.toLowerCase(Locale.ROOT);
        long total = 0, before = 0;
        for (int i = 0; i < sections.size(); i++) total += getSectionSize(i);
        for (int s = 0; s < sections.size(); s++) {
            List<String> paras = sections.get(s).paras;
            long inSection = 0;
            for (int p = 0; p < paras.size(); p++) {
                String text = paras.get(p), low = text.toLowerCase(Locale.ROOT);
                for (int at = low.indexOf(k); at >= 0; at = low.indexOf(k, at + k.length())) {
                    SearchResultEntity e = new SearchResultEntity();
                    int from = Math.max(0, at - 20), to = Math.min(text.length(), at + k.length() + 40);
                    e.context = text.substring(from, to);
                    e.beginIndex = at - from;
                    e.endIndex = at - from + k.length();
                    e.sectionIndex = s;
                    e.index = hits.size();
                    e.startCFIStr = cfi(s, p, at);
                    e.endCFIStr = cfi(s, p, at + k.length());
                    e.progress = (double) (before + inSection + at) / total;
                    hits.add(e);
                }
                inSection += text.length();
            }
            before += getSectionSize(s);
        }
        return hits.toArray(new SearchResultEntity[0]);
    }

    /** The sentences of the current section that begin between startPos and endPos, with their lines' rectangles. */
    @Implementation
    protected static TextSentenceEntity[] getSectionTextSentenceWithPos(int startPos, int endPos) {
        List<TextSentenceEntity> out = new ArrayList<>();
        if (!open()) return new TextSentenceEntity[0];
        Layout l = layout(current);
        List<String> paras = sections.get(current).paras;
        Matcher m = Pattern.compile("[^.!?\u3002\uff01\uff1f]+[.!?\u3002\uff01\uff1f]*").matcher("");
        for (int p = 0; p < paras.size(); p++) {
            m.reset(paras.get(p));
            while (m.find()) {
                Line first = lineOf(l, p, m.start());
                if (first == null || first.top < startPos || first.top >= endPos || m.group().trim().isEmpty()) continue;
                List<Rect> r = rects(current, p, m.start(), p, m.end());
                TextSentenceEntity e = new TextSentenceEntity();
                e.text = m.group().trim();
                e.rects = new TRectEntity[r.size()];
                for (int i = 0; i < r.size(); i++) e.rects[i] = trect(r.get(i));
                e.top = r.isEmpty() ? first.top : r.get(0).top;
                e.bottom = r.isEmpty() ? first.top + l.lineHeight : r.get(r.size() - 1).bottom;
                out.add(e);
            }
        }
        return out.toArray(new TextSentenceEntity[0]);
    }

    // ---- touch and selection -------------------------------------------------------------------

    /** No links or hot areas are laid out, so a tap is never taken by the page. */
    @Implementation
    protected static boolean onSingleTap(int x, int y) {
        return false;
    }

    /** Selects the word under the point (a single character outside words) and reports the change. */
    @Implementation
    protected static void onLongPress(int x, int y) {
        if (!open()) return;
        Line line = lineAtY(layout(current), y);
        selSection = -1;
        if (line != null && line.end > line.start) {
            String text = sections.get(current).paras.get(line.para);
            int at = charAt(line, x);
            // a press between words takes the nearest word of the line
            for (int d = 1; !Character.isLetterOrDigit(text.charAt(at)) && d < line.end - line.start; d++) {
                if (at + d < line.end && Character.isLetterOrDigit(text.charAt(at + d))) at += d;
                else if (at - d >= line.start && Character.isLetterOrDigit(text.charAt(at - d))) at -= d;
            }
            int from = at, to = at + 1;
            while (from > 0 && Character.isLetterOrDigit(text.charAt(from - 1)) && Character.isLetterOrDigit(text.charAt(at))) from--;
            while (to < text.length() && Character.isLetterOrDigit(text.charAt(to)) && Character.isLetterOrDigit(text.charAt(at))) to++;
            selSection = current;
            selStartPara = selEndPara = line.para;
            selStartOff = from;
            selEndOff = to;
        }
        if (listener != null) listener.OnSelectionChanged();
    }

    @Implementation
    protected static void selectStartMove(int x, int y) {
        moveSelection(x, y, true);
    }

    @Implementation
    protected static void selectEndMove(int x, int y) {
        moveSelection(x, y, false);
    }

    private static void moveSelection(int x, int y, boolean start) {
        if (!open() || selSection != current) return;
        Line line = lineAtY(layout(current), y);
        if (line == null) return;
        int at = charAt(line, x);
        if (start && (line.para < selEndPara || (line.para == selEndPara && at < selEndOff))) {
            selStartPara = line.para;
            selStartOff = at;
        } else if (!start && (line.para > selStartPara || (line.para == selStartPara && at >= selStartOff))) {
            selEndPara = line.para;
            selEndOff = at + 1;
        }
        if (listener != null) listener.OnSelectionChanged();
    }

    @Implementation
    protected static boolean getSelectInfo(NoteMarkEntity note) {
        if (!open() || selSection < 0 || selSection >= sections.size()) return false;
        List<String> paras = sections.get(selSection).paras;
        StringBuilder text = new StringBuilder();
        for (int p = selStartPara; p <= selEndPara; p++) {
            String t = paras.get(p);
            int from = p == selStartPara ? selStartOff : 0, to = p == selEndPara ? selEndOff : t.length();
            if (text.length() > 0) text.append('\n');
            text.append(t, Math.min(from, t.length()), Math.min(to, t.length()));
        }
        note.sectionIndex = selSection;
        note.text = text.toString();
        note.selectedRects = rects(selSection, selStartPara, selStartOff, selEndPara, selEndOff).toArray(new Rect[0]);
        note.startCFIStr = cfi(selSection, selStartPara, selStartOff);
        note.endCFIStr = cfi(selSection, selEndPara, selEndOff);
        return true;
    }

    // ---- images --------------------------------------------------------------------------------

    @Implementation
    protected static byte[] getCoverImageData() {
        return files == null || coverHref == null ? null : files.get(resolve(opfDir, coverHref));
    }

    /** No image is laid out, so no image id is ever handed to the canvas. */
    @Implementation
    protected static byte[] getImageData(long id) {
        return null;
    }
}
