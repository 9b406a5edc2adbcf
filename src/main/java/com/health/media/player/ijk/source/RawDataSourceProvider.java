/*
 * Serves a media file from a content Uri to the ijk player out of memory. create opens an
 * AssetFileDescriptor for reading. getSize reads the whole stream into a byte array once and
 * reports the descriptor's length. readAt copies slices of that array into the player's buffer.
 * The array is shared state, so getSize must run before readAt, and close releases the descriptor
 * and drops the array.
 */
package com.health.media.player.ijk.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class RawDataSourceProvider implements IMediaDataSource {

    private AssetFileDescriptor mDescriptor;
    /**
     * Whole content of the descriptor; it stays null until getSize fills it and is cleared again
     * by close.
     */
    private byte[] mMediaBytes;


    public RawDataSourceProvider(AssetFileDescriptor descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Reading at or past the end reports end of stream with -1. This reads mMediaBytes, so
        // getSize must already have loaded it.
        if (position >= mMediaBytes.length) {
            return -1;
        }
        // When the request runs to the end of the array, size is clipped to the bytes that remain
        // and then to the buffer length. Example: length 100,
        // position 90, size 20 gives 10.
        if (position + size >= mMediaBytes.length) {
            size = (int) (mMediaBytes.length - position);
            if (size > buffer.length) {
                size = buffer.length;
            }
        }

        System.arraycopy(mMediaBytes, (int) position, buffer, offset, size);
        return size;
    }

    @Override
    public long getSize() throws IOException {
        long size = mDescriptor.getLength();
        // Only the first call loads the bytes, so later calls just return the length.
        if (mMediaBytes == null) {
            InputStream inputStream = mDescriptor.createInputStream();
            mMediaBytes = readBytes(inputStream);
        }
        return size;
    }

    @Override
    public void close() throws IOException {
        if (mDescriptor != null) {
            mDescriptor.close();
        }
        mDescriptor = null;
        mMediaBytes = null;
    }

    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public static RawDataSourceProvider create(Context context, Uri uri)  {
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver()
                    .openAssetFileDescriptor(uri, "r");

            return new RawDataSourceProvider(fileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
