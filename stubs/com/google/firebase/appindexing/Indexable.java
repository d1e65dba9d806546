// Stand-in for Firebase App Indexing (not served by the registry): an indexed item (name, url, image).
package com.google.firebase.appindexing;

public interface Indexable {
    String getName();

    String getUrl();

    String getImage();
}
