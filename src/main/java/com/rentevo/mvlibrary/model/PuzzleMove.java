/*
 * Defines a fixed script of piece moves on a grid numbered 0 to 15, where up and down change the
 * index by four and left and right by one, which fits a grid four cells wide. Each step names the
 * cell a piece leaves, the cell it enters, a distance and a direction. getPuzzleMove turns the
 * constants, in declaration order, into PuzzleMoveInfo values, so the order in which the constants
 * are declared is the order of the steps. Enum constants exist once per process, so the public
 * fields and setters change state that every user of the enum sees.
 */
package com.rentevo.mvlibrary.model;

import java.util.ArrayList;
import java.util.List;

public enum PuzzleMove {
    /**
     * Every step moves a piece into the cell the step before it left, so one empty cell travels
     * around the grid, starting at 11. The number in a constant's name does not follow its
     * position in the list: PuzzleMove137 comes after PuzzleMove110.
     */
    PuzzleMove11(7, 11, 0.0f, MoveMode.MoveDown),
    PuzzleMove12(3, 7, 0.0f, MoveMode.MoveDown),
    PuzzleMove13(2, 3, 0.0f, MoveMode.MoveRight),
    PuzzleMove14(1, 2, 0.0f, MoveMode.MoveRight),
    PuzzleMove15(0, 1, 0.0f, MoveMode.MoveRight),
    PuzzleMove16(4, 0, 0.0f, MoveMode.MoveUp),
    PuzzleMove17(5, 4, 0.0f, MoveMode.MoveLeft),
    PuzzleMove18(6, 5, 0.0f, MoveMode.MoveLeft),
    PuzzleMove19(7, 6, 0.0f, MoveMode.MoveLeft),
    PuzzleMove110(11, 7, 0.0f, MoveMode.MoveUp),
    PuzzleMove137(15, 11, 0.0f, MoveMode.MoveUp),
    PuzzleMove111(14, 15, 0.0f, MoveMode.MoveRight),
    PuzzleMove112(13, 14, 0.0f, MoveMode.MoveRight),
    PuzzleMove113(9, 13, 0.0f, MoveMode.MoveDown),
    PuzzleMove114(10, 9, 0.0f, MoveMode.MoveLeft),
    PuzzleMove115(6, 10, 0.0f, MoveMode.MoveDown),
    PuzzleMove116(2, 6, 0.0f, MoveMode.MoveDown),
    PuzzleMove117(1, 2, 0.0f, MoveMode.MoveRight),
    PuzzleMove118(5, 1, 0.0f, MoveMode.MoveUp),
    PuzzleMove119(4, 5, 0.0f, MoveMode.MoveRight),
    PuzzleMove120(8, 4, 0.0f, MoveMode.MoveUp),
    PuzzleMove121(9, 8, 0.0f, MoveMode.MoveLeft),
    PuzzleMove122(10, 9, 0.0f, MoveMode.MoveLeft),
    PuzzleMove123(11, 10, 0.0f, MoveMode.MoveLeft),
    PuzzleMove124(7, 11, 0.0f, MoveMode.MoveDown),
    PuzzleMove125(6, 7, 0.0f, MoveMode.MoveRight),
    PuzzleMove126(2, 6, 0.0f, MoveMode.MoveDown),
    PuzzleMove127(1, 2, 0.0f, MoveMode.MoveRight),
    PuzzleMove128(5, 1, 0.0f, MoveMode.MoveUp),
    PuzzleMove129(4, 5, 0.0f, MoveMode.MoveRight),
    PuzzleMove130(8, 4, 0.0f, MoveMode.MoveUp),
    PuzzleMove131(12, 8, 0.0f, MoveMode.MoveUp),
    PuzzleMove132(13, 12, 0.0f, MoveMode.MoveLeft),
    PuzzleMove133(9, 13, 0.0f, MoveMode.MoveDown),
    PuzzleMove134(10, 9, 0.0f, MoveMode.MoveLeft),
    PuzzleMove135(14, 10, 0.0f, MoveMode.MoveUp),
    PuzzleMove136(15, 14, 0.0f, MoveMode.MoveLeft);




    public int moveIndex;  //移动前所在的索引
    public int toIndex;    //移动后所在的索引
    /**
     * Every constant is declared with 0, so any non-zero distance has to be set through setMovel.
     */
    public float movel;    //移动的距离
    public MoveMode mMoveMode; //移动的方向
    /**
     * Not copied into PuzzleMoveInfo, and shared by all code that uses the constant.
     */
    public boolean done=false;

    PuzzleMove(int moveIndex, int toIndex, float movel, MoveMode mMoveMode) {
        this.toIndex = toIndex;
        this.moveIndex = moveIndex;
        this.movel = movel;
        this.mMoveMode = mMoveMode;

    }
    /**
     * Builds a new list on each call from the field values the constants hold at that moment, so
     * earlier setter calls show up in the result.
     */
    public static List<PuzzleMoveInfo> getPuzzleMove() {
        List<PuzzleMoveInfo> puzzleMoveInfoList = new ArrayList<>();
        for (PuzzleMove puzzleMove : PuzzleMove.values()) {
            puzzleMoveInfoList.add(new PuzzleMoveInfo(puzzleMove));
        }
        return puzzleMoveInfoList;
    }

    public int getMoveIndex() {
        return moveIndex;
    }

    public MoveMode getMoveMode() {
        return mMoveMode;
    }

    public float getMovelength() {
        return movel;
    }

    public int getToIndex() {
        return toIndex;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * The setters below change the single shared constant. Every later getPuzzleMove call and
     * every other holder of the constant sees the change.
     */
    public void setDone(boolean done) {
        this.done = done;
    }

    public void setMoveIndex(int moveIndex) {
        this.moveIndex = moveIndex;
    }

    public void setMoveMode(MoveMode moveMode) {
        mMoveMode = moveMode;
    }

    public void setMovel(float movel) {
        this.movel = movel;
    }

    public void setToIndex(int toIndex) {
        this.toIndex = toIndex;
    }
}
