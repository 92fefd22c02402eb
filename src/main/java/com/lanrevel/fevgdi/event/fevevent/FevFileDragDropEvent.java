/*
 * Reports one step of a file drag-and-drop: the operation, the location and the files involved.
 * Every step shares one handle and command, so receivers branch on the operation code.
 */
package com.lanrevel.fevgdi.event.fevevent;

import com.lanrevel.fevgdi.drawing.FevPoint;
import com.lanrevel.util.Log;

import java.io.File;
import java.util.ArrayList;

public class FevFileDragDropEvent extends FevEvent {

	/**
	 * Operation codes run from 0 to 3; the constructor does not check that the value passed is one
	 * of them.
	 */
	public static final int DRAG_DROP_OPERATION_DRAG_ENTER = 0;
	public static final int DRAG_DROP_OPERATION_DRAG_EXIT = 1;
	public static final int DRAG_DROP_OPERATION_DRAG_OVER = 2;
	public static final int DRAG_DROP_OPERATION_DROP = 3;

	private int dragDropOperation;
	private FevPoint dragDropLocation;
	private ArrayList<File> dragDropFiles;

	public static FevFileDragDropEvent getFileDragDropEvent(FevEvent event) {
		if (event.getEventHandle() != EVENT_HANDLE_FILE_DRAG_DROP) {
			Log.fatal("Unexpected event type. Expecting File drop Event. Found: %s", eventHandleDescription(event.getEventHandle()));
		}
		return (FevFileDragDropEvent) event;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes the caller makes show through
	 * getDragDropFiles.
	 */
	public FevFileDragDropEvent(int dragDropOperation, FevPoint dragDropLocation, ArrayList<File> dragDropFiles) {
		super(EVENT_HANDLE_FILE_DRAG_DROP, COMMAND_FILE_DRAG_DROP);

		this.dragDropOperation = dragDropOperation;
		this.dragDropLocation = dragDropLocation;
		this.dragDropFiles = dragDropFiles;

	}

	public int getDragDropOperation() {
		return dragDropOperation;
	}

	public FevPoint getDragDropLocation() {
		return dragDropLocation;
	}

	public ArrayList<File> getDragDropFiles() {
		return dragDropFiles;
	}
}
