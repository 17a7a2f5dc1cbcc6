// Stand-in for the commercial native PDF renderer's com.radaee.util.PDFFileStream, written for this
// app from its callers, not the library's code.
package com.radaee.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PDFFileStream {

    private RandomAccessFile file;

    /** Opens the file at path for reading; returns false when it can't be opened. */
    public boolean open(String path) {
        close();
        if (path == null) {
            return false;
        }
        try {
            file = new RandomAccessFile(path, "r");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // Nothing left to release.
            }
            file = null;
        }
    }

    /** Returns the whole file, or null when no file is open. Used by Document. */
    public byte[] readAll() throws IOException {
        if (file == null) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        file.seek(0);
        file.readFully(data);
        return data;
    }
}
