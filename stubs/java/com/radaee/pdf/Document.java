// Stand-in for the commercial native PDF renderer's com.radaee.pdf.Document, written for this app
// from its callers, not the library's code. It only checks the header and counts the pages.
package com.radaee.pdf;

import com.radaee.util.PDFFileStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {

    /** A page object: "/Type /Page" or "/Type/Page", but not the "/Pages" tree nodes. */
    private static final Pattern PAGE = Pattern.compile("/Type ?/Page(?!s)");

    private int pageCount;

    public interface PDFFontDelegate {
        String GetExtFont(String name, String collection, int flags, int[] ign_bold);
    }

    /**
     * Returns 0 on success, -3 when the file is not a PDF and -10 when it can't be read. The
     * password is ignored.
     */
    public int OpenStream(PDFFileStream stream, String password) {
        Close();
        byte[] data;
        try {
            data = stream == null ? null : stream.readAll();
        } catch (IOException e) {
            data = null;
        }
        if (data == null) {
            return -10;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return -3;
        }
        Matcher matcher = PAGE.matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        pageCount = count;
        return 0;
    }

    public int GetPageCount() {
        return pageCount;
    }

    public void Close() {
        pageCount = 0;
    }
}
