/*
 * Lists split-screen and symmetry layouts, each with a display label and an int type code. The
 * codes run from 0 to 7 in declaration order, so each one equals the constant's ordinal.
 */
package com.talriza.chat.camera.common.utils;

public enum SplitName {

    towSplitScreen("Two Split Screen", 0),

    threeSplitScreen("Three Split Screen", 1),

    fourSplitScreen("Four Split Screen", 2),

    sixSplitScreen("Six Split Screen", 3),

    nineSplitScreen("Nine Split Screen", 4),

    verticalSymmetry("Vertical Symmetry", 5),

    horizontalSymmetry("Horizontal Symmetry", 6),

    centralSymmetry("Central Symmetry", 7);

    private SplitName(String name, int type){
        this.name = name;
        this.type = type;
    }

    private int type;

    private String name;

    public String getName(){
        return name;
    }

    public int getType(){
        return type;
    }

}
