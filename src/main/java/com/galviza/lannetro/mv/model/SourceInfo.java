package com.galviza.lannetro.mv.model;

import java.util.List;
import java.util.Map;

/**
 * The contents of an MV template's sourceInfo.json: which user source each image slot takes
 * (sourceIndex: asset name -> index), the texture atlas regions and the output extension.
 */
public class SourceInfo {
    public Map<String, Integer> sourceIndex;
    public List<TextureInfo> textureInfos;
    public OutputExtension outputExtension;
}
