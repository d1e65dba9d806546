// Stand-in for Firebase App Indexing (not served by the registry): builders for the kinds of item the app indexes.
package com.google.firebase.appindexing.builders;

public final class Indexables {
    private Indexables() {
    }

    public static IndexableBuilder digitalDocumentBuilder() {
        return new IndexableBuilder("DigitalDocument");
    }

    public static IndexableBuilder personBuilder() {
        return new IndexableBuilder("Person");
    }

    public static IndexableBuilder musicRecordingBuilder() {
        return new IndexableBuilder("MusicRecording");
    }
}
