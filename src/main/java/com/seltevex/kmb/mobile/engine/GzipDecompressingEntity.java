/*
 * Wraps an HTTP entity so that reading its content yields the gzip-decompressed bytes.
 */
package com.seltevex.kmb.mobile.engine;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

class GzipDecompressingEntity extends HttpEntityWrapper
{
    public GzipDecompressingEntity(HttpEntity entity)
    {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException
    {
        // Each call opens a new decompressing stream over the wrapped entity's content.
        return new GZIPInputStream(wrappedEntity.getContent());
    }

    @Override
    public long getContentLength()
    {
        // -1 marks the length as unknown, because the wrapped length counts compressed bytes.
        return -1;
    }
}
