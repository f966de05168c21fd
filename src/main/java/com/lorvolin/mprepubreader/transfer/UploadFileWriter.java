/*
 * Holds the state of the upload in progress: target file, buffered stream, name, expected size and
 * byte count. openFile must come before writeChunk, and closeStream is what flushes the buffered
 * bytes to disk.
 */
package com.lorvolin.mprepubreader.transfer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import storage.DownloadDirectory;

public final class UploadFileWriter {

    private File file;

    private BufferedOutputStream stream;

    String fileName;

    /**
     * Expected byte count: first the request's Content-Length, then replaced by the file part's
     * length.
     */
    private long totalSize;
    long bytesWritten;

    public final long getTotalSize(){
        return totalSize;
    }

    public final void closeStream(){
        if(stream != null){
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Setting the stream to null after closing makes later closeStream or writeChunk calls do
        // nothing.
        stream = null;
    }

    public final void openFile(String fileName) {
        this.fileName = fileName;
        // The count is reset here, so progress for each new file starts from zero.
        bytesWritten = 0;
        File dir = DownloadDirectory.directory;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        file = new File(dir, this.fileName);
        file.getAbsolutePath();
        // A name that resolves outside the download directory leaves no stream open, so nothing is
        // written for it.
        if (!isInsideDirectory(dir, file)) {
            file = null;
            stream = null;
            return;
        }
        try {
            stream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public final void writeChunk(byte[] chunk) {
        if(stream != null){
            try {
                stream.write(chunk);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The counter grows even when no stream is open, so progress still advances while the
        // bytes are dropped.
        bytesWritten += chunk.length;
    }
}
