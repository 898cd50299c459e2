/*
 * Creates a folder named by the user inside the picker's currentFolder when the name prompt's OK
 * button is pressed, relists that folder on success, and shows a toast if the folder already
 * exists or cannot be created.
 */
package com.camera.function.main.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.s10.camera.R;

import java.io.File;

final class CreateFolderListener implements DialogInterface.OnClickListener {
    final EditText nameInput;
    final FolderPickerDialog folderPicker;

    CreateFolderListener(FolderPickerDialog folderPicker, EditText nameInput) {
        this.folderPicker = folderPicker;
        this.nameInput = nameInput;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // An empty name does nothing, and the prompt still closes, as an AlertDialog button does
        // after its listener runs.
        if (this.nameInput.getText()
                .length() != 0) {
            try {
                String newPath = this.folderPicker.currentFolder.getAbsolutePath() + File.separator + this.nameInput
                        .getText()
                        .toString();
                File newFile = new File(newPath);
                if (newFile.exists()) {
                    Toast.makeText(this.folderPicker.getActivity(), R.string.folder_exists, Toast.LENGTH_SHORT)
                            .show();
                } else if (newFile.mkdirs()) {
                    // Listing the same folder again makes the new directory appear.
                    this.folderPicker.showFolder(this.folderPicker.currentFolder);
                } else {
                    Toast.makeText(this.folderPicker.getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT)
                            .show();
                }
            } catch (Exception e) {
                // Any exception, such as a SecurityException from exists or mkdirs, gets the same
                // toast as a false result from mkdirs.
                e.printStackTrace();
                Toast.makeText(this.folderPicker.getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }
}
