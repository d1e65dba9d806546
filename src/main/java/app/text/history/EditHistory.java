/*
 * Keeps undoable edits in two deques. The newest undo entry sits at the tail of undoStack and the
 * newest redo entry at the head of redoStack. undo moves the undo tail to the redo head and calls
 * apply(true); redo moves it back and calls apply(false). record appends without a size check and
 * marks the entry pending, and discardPending must follow to either keep it (clearing redo and
 * trimming) or drop it. After each apply, a TextItemAction has its visibility flipped, so its next
 * apply does the opposite.
 */
package app.text.history;

import java.util.ArrayDeque;

public class EditHistory {

    private static final int DEFAULT_SIZE = 20;


    /**
     * 撤销栈和恢复栈
     */
    private final ArrayDeque<EditAction> undoStack;
    private final ArrayDeque<EditAction> redoStack;

    //临时变量，用于处理新增的文本编辑
    private EditAction current;

    public EditHistory() {
        undoStack = new ArrayDeque<>();
        redoStack = new ArrayDeque<>();
    }

    /**
     * Evicts one entry from the end opposite the insertion point. For example, a 20-entry undo
     * stack that receives a tail insert drops its head and stays at 20.
     */
    private void insertEntry(ArrayDeque<EditAction> stack, EditAction action, boolean insertFirst) {
        // 通用插入方法，处理逻辑重复
        if (insertFirst) {
            if (stack.size() >= DEFAULT_SIZE) {
                stack.removeLast(); // 移除最旧的
            }
            stack.addFirst(action);
        } else {
            if (stack.size() >= DEFAULT_SIZE) {
                stack.removeFirst(); // 移除最旧的
            }
            stack.addLast(action);
        }
    }

    /**
     * No cap is applied here; trimming is left to discardPending(true).
     */
    public void record(EditAction editAction) {
        undoStack.addLast(editAction);
        current = editAction;
    }

    /**
     * Returns whether more redo steps remain after this one; with one redo entry it applies it and
     * returns false.
     */
    public boolean redo() {
        if (!redoStack.isEmpty()) {
            EditAction action = redoStack.removeFirst();
            insertEntry(undoStack, action, false); // 添加到undoStack
            action.apply(false); // 具体执行逻辑
            if (action instanceof TextItemAction) {
                //TextItem相关的有显示和隐藏两个状态，不像其他属性一样只有修改一种
                ((TextItemAction) action).toggleVisible();
            }

        }
        return !redoStack.isEmpty();
    }

    /**
     * 结束当前记录的编辑
     *
     * @param insertHead 为true时只限制撤销栈的大小；为false时从撤销栈队尾删除当前记录的action
     */
    public void discardPending(boolean insertHead) {
        // Returning here leaves current set.
        if (undoStack.isEmpty()) {
            return;
        }
        //没有变化的不需要记录
        if (current == null) {
            return;
        }
        if (insertHead) {
            // The recorded edit is kept, so what was undone before it can no longer be redone.
            redoStack.clear();
            // Removes only one entry, so a stack of 21 after record goes back to 20.
            if (undoStack.size() > DEFAULT_SIZE) {
                //如果容量已满，要把撤销栈最旧的出队
                undoStack.removeFirst();
            }
        } else {
            //直接从撤销栈删除
            undoStack.removeLast();
        }
        // Cleared so that a repeated call returns early instead of trimming or removing again.
        current = null;
    }

    /**
     * Returns whether more undo steps remain; the action goes to the redo head before it is
     * applied.
     */
    public boolean undo() {
        if (!undoStack.isEmpty()) {
            EditAction action = undoStack.removeLast();
            insertEntry(redoStack, action, true);
            action.apply(true);
            if (action instanceof TextItemAction) {
                ((TextItemAction) action).toggleVisible();
            }
        }
        return !undoStack.isEmpty();
    }

    public void clear() {
        undoStack.clear();
        redoStack.clear();
    }

    /**
     * A capped tail insert; clearing redo means a new edit cannot be followed by redoing older
     * undone edits.
     */
    public void pushUndo(final EditAction action) {
        insertEntry(undoStack, action, false);
        redoStack.clear();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }
}
