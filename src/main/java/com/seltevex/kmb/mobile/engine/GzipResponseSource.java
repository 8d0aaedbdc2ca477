package com.seltevex.kmb.mobile.engine;

import a.a.a.k_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

class GzipResponseSource extends a.a.a.e.f
{
    public GzipResponseSource(k_2 request)
    {
        super(request);
    }

    @Override
    public InputStream a() throws IOException
    {
        return new GZIPInputStream(c.a());
    }

    @Override
    public long b()
    {
        return -1;
    }
}
