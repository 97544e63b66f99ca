/*
 * Copies an input stream into the output stream held since construction, reading through a buffer
 * in 1024-byte chunks, and returns the number of bytes copied. write closes the input stream it is
 * given, and close closes the held output stream, so one writer serves one output.
 */
package com.example.traces;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryFileWriter implements AutoCloseable {

    private static final int CHUNK_SIZE = 1024;

    private final OutputStream outputStream;

    public BinaryFileWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public long write(InputStream inputStream, double length) throws IOException {
        long processedSize = 0;
        try (var input = new BufferedInputStream(inputStream)) {
            // write chunks of 1KiB
            var dataBuffer = new byte[CHUNK_SIZE];
            int readBytes;
            while ((readBytes = input.read(dataBuffer)) != -1) {
                processedSize += readBytes;
                this.outputStream.write(dataBuffer, 0, readBytes);
            }
        }

        return processedSize;
    }

    @Override
    public void close() throws IOException {
        this.outputStream.close();
    }
}
