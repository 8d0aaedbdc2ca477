/*
 * Default config with language en and no Context, so no cache directory is created; setTag ignores
 * its input.
 */
package com.seltevex.cache;

class DefaultConfig implements Config {
    final ConnectionManager manager;

    DefaultConfig(ConnectionManager manager) {
        this.manager = manager;
    }

    public String getLanguage() {
        return "en";
    }

    public android.content.Context getContext() {
        return null;
    }

    public void setTag(String tag) {
        return;
    }

}
