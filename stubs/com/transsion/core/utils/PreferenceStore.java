// Stand-in for the vendor core module (com.transsion.core, not in the tree, not served): a key/value string store.
package com.transsion.core.utils;

public interface PreferenceStore {
    String getString(String key, String defValue);
}
