/*
 * Undo and redo contract, where canUndo and canRedo report whether each step is available.
 */
package com.calmetix.widget.draw;

public interface UndoCommand {

	public void undo();

	public void redo();

	public boolean canUndo();

	public boolean canRedo();
}
