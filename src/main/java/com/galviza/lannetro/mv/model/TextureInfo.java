package com.galviza.lannetro.mv.model;

/**
 * One named region of an MV template's texture atlas: its top-left corner and size in pixels
 * (read from the template's source description).
 */
public class TextureInfo {
    public String name;
    public int x;
    public int y;
    public int width;
    public int height;
}
