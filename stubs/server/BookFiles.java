// Stand-in for the app's API server (not available): makes the seed books' files (EPUB, PDF) and covers at start.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class BookFiles {

    private BookFiles() {
    }

    /** Makes each seed book's cover and file, served under /files/ on the main base URL. */
    static void make(State state, String baseUrl) throws IOException {
        int i = 0;
        for (State.Book book : state.books.values()) {
            int rgb = COLOURS[i++ % COLOURS.length];
            book.coverUrl = baseUrl + state.putFile("cover/" + book.id + ".png", "image/png", cover(rgb));
            if (book.format.equals("epub")) {
                book.bookUrl = baseUrl + state.putFile("book/" + book.id + ".epub", "application/epub+zip", epub(book));
            } else if (book.format.equals("pdf")) {
                book.bookUrl = baseUrl + state.putFile("book/" + book.id + ".pdf", "application/pdf", pdf(book));
            }
        }
        for (State.Publisher publisher : state.publishers.values()) {
            publisher.raw.addProperty("logo", baseUrl + state.putFile("logo/" + publisher.id + ".png", "image/png",
                    cover(COLOURS[i++ % COLOURS.length])));
        }
    }

    private static final int[] COLOURS = {0x3F51B5, 0xE91E63, 0x009688, 0xFF9800, 0x795548, 0x607D8B, 0x8BC34A, 0x9C27B0};

    static final String[] CHAPTERS = {"Chapter One", "Chapter Two", "Chapter Three"};

    /** An EPUB 2 book: OPF with a spine of three chapters and an NCX table of contents. */
    static byte[] epub(State.Book book) throws IOException {
        return epub(book, -1);
    }

    /** The book, or with only >= 0 that one chapter alone, as the chapter preview downloads it. */
    static byte[] epub(State.Book book, int only) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // the mimetype entry comes first and uncompressed, as readers check it
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "  <rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                    + "</container>\n");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder navMap = new StringBuilder();
            for (int c = 0; c < CHAPTERS.length; c++) {
                if (only >= 0 && c != only) {
                    continue;
                }
                String id = "chap" + (c + 1);
                manifest.append("    <item id=\"").append(id).append("\" href=\"").append(id)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("    <itemref idref=\"").append(id).append("\"/>\n");
                navMap.append("    <navPoint id=\"np").append(c + 1).append("\" playOrder=\"").append(c + 1).append("\">")
                        .append("<navLabel><text>").append(CHAPTERS[c]).append("</text></navLabel>")
                        .append("<content src=\"").append(id).append(".xhtml\"/></navPoint>\n");
                put(zip, "OEBPS/" + id + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + CHAPTERS[c] + "</title></head>\n"
                        + "<body><h1>" + CHAPTERS[c] + "</h1>\n"
                        + "<p>This is " + CHAPTERS[c].toLowerCase() + " of " + escape(book.name) + " by " + escape(book.author) + ".</p>\n"
                        + "<p>The reader turns pages, keeps bookmarks and notes, and finds words like harbour and lantern.</p>\n"
                        + "</body></html>\n");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
                    + "  <metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n"
                    + "    <dc:title>" + escape(book.name) + "</dc:title>\n"
                    + "    <dc:creator>" + escape(book.author) + "</dc:creator>\n"
                    + "    <dc:language>en</dc:language>\n"
                    + "    <dc:identifier id=\"bookid\">urn:book:" + book.id + "</dc:identifier>\n"
                    + "  </metadata>\n"
                    + "  <manifest>\n"
                    + "    <item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
                    + manifest
                    + "  </manifest>\n"
                    + "  <spine toc=\"ncx\">\n" + spine + "  </spine>\n"
                    + "</package>\n");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
                    + "  <head><meta name=\"dtb:uid\" content=\"urn:book:" + book.id + "\"/></head>\n"
                    + "  <docTitle><text>" + escape(book.name) + "</text></docTitle>\n"
                    + "  <navMap>\n" + navMap + "  </navMap>\n"
                    + "</ncx>\n");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A PDF 1.4 of three pages, one line of text each, with a correct cross-reference table. */
    static byte[] pdf(State.Book book) {
        List<String> objects = new ArrayList<>();
        int pages = CHAPTERS.length;
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + p * 2).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < pages; p++) {
            String text = "BT /F1 18 Tf 72 720 Td (" + CHAPTERS[p] + " of " + book.name.replace("(", "").replace(")", "") + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + p * 2) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int o = 0; o < objects.size(); o++) {
            offsets.add(out.length());
            out.append(o + 1).append(" 0 obj\n").append(objects.get(o)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A plain placeholder cover: a solid background of the given colour with one lighter block. */
    static byte[] cover(int rgb) throws IOException {
        int width = 120;
        int height = 160;
        int light = (((rgb >> 16 & 0xff) + 255) / 2) << 16 | (((rgb >> 8 & 0xff) + 255) / 2) << 8 | ((rgb & 0xff) + 255) / 2;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int c = x >= 15 && x < 105 && y >= 30 && y < 70 ? light : rgb;
                raw.write(c >> 16 & 0xff);
                raw.write(c >> 8 & 0xff);
                raw.write(c & 0xff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int32(header, width);
        int32(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(deflated, new Deflater(9))) {
            z.write(raw.toByteArray());
        }
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        int32(png, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        int32(png, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xff);
        out.write(value >>> 8 & 0xff);
        out.write(value & 0xff);
    }
}
