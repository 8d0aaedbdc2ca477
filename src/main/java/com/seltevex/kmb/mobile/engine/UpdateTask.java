/*
 * One network request and its reply: type is a string code that TimetableUpdater.onResult routes
 * on, extra carries a flag or file name, and data holds the downloaded bytes.
 */
package com.seltevex.kmb.mobile.engine;

import java.util.List;

public class UpdateTask
{
    public String url             = null;
    public List   items           = null;
    public String type            = null;
    public Object extra           = null;
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }
    
}
