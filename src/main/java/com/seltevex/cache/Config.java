/*
 * Supplies the manager with a language code, a UI Context and a receiver for action URLs.
 */
package com.seltevex.cache;

public interface Config {
    public String getLanguage();
    public android.content.Context getContext();
    public void setTag(String url);
}
