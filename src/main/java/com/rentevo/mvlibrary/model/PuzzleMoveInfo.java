/*
 * Copies the cells, distance and direction of one PuzzleMove when it is built, so later setter
 * calls on that shared constant do not reach this copy.
 */
package com.rentevo.mvlibrary.model;

public class PuzzleMoveInfo {
    private int moveIndex;  //移动前所在的索引
    private int toIndex;    //移动后所在的索引
    public float movelength;    //移动的距离
    private MoveMode moveMode; //移动的方向

    public PuzzleMoveInfo(PuzzleMove puzzleMove) {
        moveIndex = puzzleMove.getMoveIndex();
        toIndex = puzzleMove.getToIndex();
        movelength = puzzleMove.getMovelength();
        moveMode =puzzleMove.getMoveMode();
    }
}
