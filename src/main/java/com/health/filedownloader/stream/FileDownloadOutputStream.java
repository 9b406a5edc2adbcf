package com.health.filedownloader.stream;

import java.io.IOException;

public interface FileDownloadOutputStream {
    /**
     * @see java.io.FileOutputStream#write(byte[], int, int)
     */
    void write(byte[] b, int offset, int length) throws IOException;

    /**
     * Method to ensure that the data will be successfully written to the storage
     * device, before a stop or reboot occurs.
     * <pre class="prettyprint">
     * DO:
     * // Keep the file descriptor
     * FileDescriptor fd = fos.getFD();
     * fos.flushAndSync();// flush and sync
     * fd.sync();  // nothing will happen here
     *
     * DON'T:
     * FileDescriptor fd = fos.getFD();
     * fd.sync();  // not flush before the sync
     * </pre>
     *
     * @see FileDescriptor#sync()
     */
    void flushAndSync() throws IOException;

    /**
     * Moves the next write to the absolute byte offset; also declares IllegalAccessException,
     * which callers must handle.
     */
    void seek(long offset) throws IOException, IllegalAccessException;

    /**
     * Sets the stored length to totalBytes; declares the same exceptions as seek.
     */
    void setLength(long totalBytes) throws IOException, IllegalAccessException;

    void close() throws IOException;
}
