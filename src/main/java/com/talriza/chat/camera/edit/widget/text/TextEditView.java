/*
 * An EditText drawn without a background whose text a caller can transform with a matrix:
 * setMatrix stores the matrix and schedules a redraw, and onDraw applies it before the normal text
 * drawing.
 */
package com.talriza.chat.camera.edit.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

public class TextEditView extends AppCompatEditText {
    public TextEditView(Context context) {
        super(context);
        clearBackground();
    }

    private void clearBackground() {
        setBackground(null);
    }

    private Matrix matrix;

    @Override
    protected void onDraw(Canvas canvas) {
        if (matrix != null) {
            // Canvas.setMatrix replaces the canvas's current matrix instead of combining with it.
            canvas.setMatrix(matrix);
        }
        super.onDraw(canvas);
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public TextEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        clearBackground();
    }


}
