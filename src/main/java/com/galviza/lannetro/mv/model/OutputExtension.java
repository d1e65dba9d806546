package com.galviza.lannetro.mv.model;

/**
 * Output settings of an MV template: the frame used as the preview (cover) frame.
 */
public class OutputExtension {
    public int previewFrame;
}
