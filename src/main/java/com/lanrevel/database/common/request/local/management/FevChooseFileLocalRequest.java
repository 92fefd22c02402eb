/*
 * Opens a modal file-open dialog over the main local frame and keeps the selected file, which the
 * caller reads with getChosenFile. The file stays null if nothing was chosen.
 */
package com.lanrevel.database.common.request.local.management;

import com.lanrevel.database.common.request.local.FevLocalRequest;
import com.lanrevel.database.local.FevLocalSessionForCentralService;
import com.lanrevel.database.local.assignment.FevAssignment;
import com.lanrevel.fevmain.FevLocalMain;

import java.awt.FileDialog;
import java.io.File;

public class FevChooseFileLocalRequest extends FevLocalRequest {
	private File chosenFile = null;
	private String startingDirectory;
	private String caption;

	public FevChooseFileLocalRequest(String startingDirectory, String caption) {
		requestHandle = CHOOSE_FILE_REQUEST;
		this.startingDirectory = startingDirectory;
		this.caption = caption;
	}

	public File getChosenFile() {
		return chosenFile;
	}

	public int processLocalRequest(FevLocalSessionForCentralService localSession, FevAssignment assistant) {
		FileDialog fileDialog = new FileDialog(FevLocalMain.getLocalMain().getFevLocalFrame(), caption, FileDialog.LOAD);
		if (startingDirectory != null) {
			fileDialog.setDirectory(startingDirectory);
		}
		// Because the dialog is modal, setVisible blocks until it closes, so getDirectory and
		// getFile then read the final selection.
		fileDialog.setModal(true);
		fileDialog.setVisible(true);
		// The path is built before the null check, so on cancel it holds the text null appended
		// and is simply not used.
		String pathName = fileDialog.getDirectory() + fileDialog.getFile();
		// getFile() is null when the dialog was cancelled
		if (fileDialog.getFile() != null) {
			chosenFile = new File(pathName);
		}
		fileDialog.dispose();
		// Returns -1 whether or not a file was chosen.
		return -1;
	}

}
