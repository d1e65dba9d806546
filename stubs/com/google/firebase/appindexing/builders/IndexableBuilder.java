// Stand-in for Firebase App Indexing (not served by the registry): builds an Indexable from name, url, image.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class IndexableBuilder {
    private final String type;
    private String name;
    private String url;
    private String image;

    IndexableBuilder(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public IndexableBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public IndexableBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public IndexableBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public Indexable build() {
        final String n = name;
        final String u = url;
        final String i = image;
        return new Indexable() {
            @Override
            public String getName() {
                return n;
            }

            @Override
            public String getUrl() {
                return u;
            }

            @Override
            public String getImage() {
                return i;
            }
        };
    }
}
