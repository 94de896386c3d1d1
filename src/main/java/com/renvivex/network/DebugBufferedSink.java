/*
 * Records what is written to an okio BufferedSink as text in a single StringBuilder instead of
 * passing bytes anywhere, so that a request body can be turned into a loggable string.
 * HttpClient.printRequest hands a fresh instance to the body's writeTo and then logs getContent.
 * ByteString writes and ranged byte-array writes append their decoded text. Every other write,
 * emit, flush and close call appends only a bracketed marker naming the method, so the log shows
 * which calls were made but not their data. Calls are recorded in arrival order, and the text is
 * never cleared.
 */
package com.renvivex.network;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;
import okio.Source;
import okio.Timeout;

/**
 * for debug use
 */
public class DebugBufferedSink implements BufferedSink {
    /**
     * Grows for the life of the sink; a new instance for each body keeps the logs separate.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    @Override
    public Buffer buffer() {
        stringBuilder.append("[buffer()]");
        return null;
    }

    /**
     * For a ByteString holding "a=1", this appends a=1 with no marker, so it joins directly onto
     * whatever was appended before it.
     */
    @Override
    public BufferedSink write(ByteString byteString) throws IOException {
        stringBuilder.append(byteString.utf8());
        return this;
    }

    /**
     * Unlike the ranged form below, this whole-array form records only the marker, so these bytes
     * never reach the log.
     */
    @Override
    public BufferedSink write(byte[] bytes) throws IOException {
        stringBuilder.append("[write(byte[] bytes)]");
        return this;
    }

    @Override
    public BufferedSink write(byte[] bytes, int offset, int byteCount) throws IOException {
        // Decoded with the platform default charset. For example, bytes "abcdef" with offset=2
        // and byteCount=3 append "cde".
        stringBuilder.append(new String(bytes, offset, byteCount));
        return this;
    }

    /**
     * Reports 0 bytes read because the source is never consumed.
     */
    @Override
    public long writeAll(Source source) throws IOException {
        stringBuilder.append("[writeAll(Source source)]");
        return 0;
    }

    @Override
    public BufferedSink write(Source source, long l) throws IOException {
        stringBuilder.append("[write(Source source, long l)]");
        return this;
    }

    /**
     * The string argument is dropped, and only the marker is recorded.
     */
    @Override
    public BufferedSink writeUtf8(String s) throws IOException {
        stringBuilder.append("[writeUtf8(String s)]");
        return this;
    }

    @Override
    public BufferedSink writeUtf8(String s, int i, int i1) throws IOException {
        stringBuilder.append("[writeUtf8(String s, int i, int i1)]");
        return this;
    }

    @Override
    public BufferedSink writeUtf8CodePoint(int i) throws IOException {
        stringBuilder.append("[writeUtf8CodePoint(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeString(String s, Charset charset) throws IOException {
        stringBuilder.append("[writeString(String s, Charset charset)]");
        return this;
    }

    @Override
    public BufferedSink writeString(String s, int i, int i1, Charset charset) throws IOException {
        stringBuilder.append("[writeString(String s, int i, int i1, Charset charset)]");
        return this;
    }

    @Override
    public BufferedSink writeByte(int i) throws IOException {
        stringBuilder.append("[writeByte(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeShort(int i) throws IOException {
        stringBuilder.append("[writeShort(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeShortLe(int i) throws IOException {
        stringBuilder.append("[writeShortLe(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeInt(int i) throws IOException {
        stringBuilder.append("[writeInt(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeIntLe(int i) throws IOException {
        stringBuilder.append("[writeIntLe(int i)]");
        return this;
    }

    @Override
    public BufferedSink writeLong(long l) throws IOException {
        stringBuilder.append("[writeLong(long l)]");
        return this;
    }

    @Override
    public BufferedSink writeLongLe(long l) throws IOException {
        stringBuilder.append("[writeLongLe(long l)]");
        return this;
    }

    @Override
    public BufferedSink writeDecimalLong(long l) throws IOException {
        stringBuilder.append("[writeDecimalLong(long l)]");
        return this;
    }

    @Override
    public BufferedSink writeHexadecimalUnsignedLong(long l) throws IOException {
        stringBuilder.append("[writeHexadecimalUnsignedLong(long l)]");
        return this;
    }

    /**
     * Nothing is held back for later, so both emit variants only leave a marker.
     */
    @Override
    public BufferedSink emitCompleteSegments() throws IOException {
        stringBuilder.append("[emitCompleteSegments()]");
        return this;
    }

    @Override
    public BufferedSink emit() throws IOException {
        stringBuilder.append("[emit()]");
        return this;
    }

    /**
     * Returns null, like buffer() and timeout(), since the sink has no stream, buffer or timeout
     * of its own.
     */
    @Override
    public OutputStream outputStream() {
        stringBuilder.append("[outputStream()]");
        return null;
    }

    @Override
    public void write(Buffer buffer, long l) throws IOException {
        stringBuilder.append("[write(Buffer buffer, long l)]");
    }

    @Override
    public void flush() throws IOException {
        stringBuilder.append("[flush()]");
    }

    @Override
    public Timeout timeout() {
        stringBuilder.append("[timeout()]");
        return null;
    }

    /**
     * Close keeps no closed state, so calls made after it are still recorded.
     */
    @Override
    public void close() throws IOException {
        stringBuilder.append("[close()]");
    }

    /**
     * Returns everything recorded so far, and reading it does not reset the content; for example,
     * write(ByteString "x") followed by flush() yields x[flush()].
     */
    public String getContent() {
        return stringBuilder.toString();
    }
}
