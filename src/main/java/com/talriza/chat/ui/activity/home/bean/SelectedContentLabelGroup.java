package com.talriza.chat.ui.activity.home.bean;

import java.io.Serializable;

/**
 * The content labels chosen for the popular feed, handed from the label picker through the popular
 * presenter down to the video-list request. No code reads its contents yet.
 */
public class SelectedContentLabelGroup implements Serializable {
}
