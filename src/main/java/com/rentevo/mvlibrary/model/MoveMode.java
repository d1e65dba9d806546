/*
 * Names the four directions a single piece can slide; each PuzzleMove step carries one of them.
 */
package com.rentevo.mvlibrary.model;

/**
 * 拼图移动方向
 */
public enum MoveMode {
    MoveLeft, MoveRight, MoveUp, MoveDown
}
