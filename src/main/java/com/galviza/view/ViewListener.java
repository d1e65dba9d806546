package com.galviza.view;

/**
 * Told by the editor's GL surface views once their surface exists, so players can be created on it.
 */
public interface ViewListener {
    void onSurfaceCreate();
}
