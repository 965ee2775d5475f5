/*
 * OkHttp request body that streams a file and calls the progress listener after each chunk reaches
 * the sink. contentLength is the file's size, and writeTo reports that size as the total.
 */
package com.ralvovia.sgframelibrary.net;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Streams a file and reports (bytes written, total) after each chunk.
 */
public class CountingFileRequestBody extends RequestBody {

    /**
     * Most bytes moved from the file per read.
     */
    private static final int SEGMENT_SIZE = 2048;

    private final File mFile;
    private final String mContentType;
    private final SgHttpClient.OnProgressListener mListener;

    public CountingFileRequestBody(File file, String contentType, SgHttpClient.OnProgressListener listener) {
        mFile = file;
        mContentType = contentType;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mContentType);
    }

    @Override
    public long contentLength() {
        return mFile.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = Okio.source(mFile);
        try {
            long total = contentLength();
            long written = 0;
            long read;
            // Each read moves up to SEGMENT_SIZE bytes straight into the sink's buffer. Flushing
            // before reporting means the count covers bytes already passed downstream.
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                sink.flush();
                if (mListener != null) {
                    mListener.onProgress(written, total);
                }
            }
        } finally {
            // The file source is closed even when writing fails.
            source.close();
        }
    }
}
