/*
 * Lets the user browse directories in a dialog and choose one as the save folder. showFolder lists
 * a folder's parent, a DCIM shortcut and its subfolders, stores it in currentFolder and shows its
 * path as the dialog title; tapping an entry calls showFolder on that entry's file. OK accepts
 * currentFolder only if it is writable and stores it in displayName. New folder opens a name
 * prompt whose CreateFolderListener creates the folder and relists currentFolder. onCreateDialog
 * must create folderList and dialog before its first showFolder call, because showFolder writes to
 * both.
 */
package com.camera.function.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.camera.function.main.util.StorageHelper;
import com.s10.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FolderPickerDialog extends DialogFragment {

    // Rejects input that contains characters not allowed in folder names
    private static final class FileNameFilter implements InputFilter {
        private FileNameFilter() {
        }

        /**
         * Returning "" drops the whole inserted text if any of its characters is in the forbidden
         * set, and returning null keeps the input as typed; pasting "a:b" inserts nothing, while
         * "ab" is accepted.
         */
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int i = start;
            while (i < end) {
                if ("|\\?*<\":>".indexOf(source.charAt(i)) == -1) {
                    i++;
                } else {
                    return "";
                }
            }
            return null;
        }
    }

    // List entry; sorted by type (parent, DCIM, subfolder), then by name
    private static final class FolderEntry implements Comparable<FolderEntry> {
        final File file;
        private final String name;
        /**
         * 0 for the parent entry, 1 for the DCIM shortcut, 2 for a subfolder, as set in
         * showFolder.
         */
        private final int type;

        /**
         * Orders by type first and then by file name ignoring case, so the parent entry leads,
         * then DCIM, then the subfolders in alphabetical order.
         */
        @Override
        public final int compareTo(FolderEntry entry) {
            if (this.type < entry.type) {
                return -1;
            } else if (this.type > entry.type) {
                return 1;
            } else {
                return this.file.getName()
                        .toLowerCase(Locale.US)
                        .compareTo(entry.file.getName()
                                .toLowerCase(Locale.US));
            }
        }

        FolderEntry(File file, String name, int type) {
            this.file = file;
            this.name = name;
            this.type = type;
        }

        @Override
        public final String toString() {
            // The parent entry shows its label, and every other entry shows its directory name.
            return this.name != null ? this.name : this.file.getName();
        }

        @Override
        public final boolean equals(Object o) {
            // Matches the compareTo order: entries are equal when they have the same type and the
            // same name ignoring case; full paths are not compared.
            boolean equal = false;
            if (o instanceof FolderEntry) {
                FolderEntry entry = (FolderEntry) o;
                if (this.type == entry.type) {
                    equal = this.file.getName()
                            .toLowerCase(Locale.US)
                            .equals(entry.file.getName()
                                    .toLowerCase(Locale.US));
                }
            }
            return equal;
        }

        @Override
        public final int hashCode() {
            // Hashes only the lower-cased name, which stays consistent with equals because equal
            // entries must have equal names.
            return this.file.getName()
                    .toLowerCase(Locale.US)
                    .hashCode();
        }
    }

    private AlertDialog dialog;
    private ListView folderList;
    /**
     * The folder listed now; in this file only showFolder sets it, and both buttons and
     * CreateFolderListener read it.
     */
    File currentFolder;
    /**
     * The chosen folder as the user will see it, set when OK succeeds.
     */
    String displayName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        File restoreFolder = StorageHelper.getSaveFolder(sharedPreferences.getString("preference_save_location", "Selfie Camera"));
        this.folderList = new ListView(getActivity());
        this.folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFolder(((FolderEntry) parent.getItemAtPosition(position)).file);
            }
        });
        // The buttons get null listeners here and their real handlers are set in onShow, because
        // getButton returns null before the dialog is shown. A handler set on the button view also
        // keeps the dialog from closing by itself, so OK can stay open on a folder that cannot be
        // written and New folder leaves the picker open.
        this.dialog = new AlertDialog.Builder(getActivity()).setView(this.folderList)
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.new_folder, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View view) {
                                boolean toFolder = false;
                                if (currentFolder != null) {
                                    if (canWriteCurrentFolder()) {
                                        File dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                        String absolutePath = currentFolder.getAbsolutePath();
                                        // A folder directly under DCIM is stored by its name
                                        // alone: DCIM/Camera becomes "Camera", while any other
                                        // folder keeps its absolute path.
                                        if (currentFolder.getParentFile() != null && currentFolder.getParentFile()
                                                .equals(dcimDirectory)) {
                                            absolutePath = currentFolder.getName();
                                        }
                                        displayName = absolutePath;
                                        toFolder = true;
                                    } else {
                                        Toast.makeText(getActivity(), R.string.cant_write_folder, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                                if (toFolder) {
                                    // The dialog closes only after a writable folder has been
                                    // recorded.
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View view) {
                                if (currentFolder != null) {
                                    if (canWriteCurrentFolder()) {
                                        EditText editText = new EditText(getActivity());
                                        editText.setSingleLine();
                                        // Characters that are not allowed in folder names are
                                        // blocked as they are typed.
                                        editText.setFilters(new InputFilter[]{new FileNameFilter()});
                                        new AlertDialog.Builder(getActivity()).setTitle(R.string.enter_new_folder)
                                                .setView(editText)
                                                .setPositiveButton(android.R.string.ok, new CreateFolderListener(FolderPickerDialog.this,
                                                        editText))
                                                .setNegativeButton(android.R.string.cancel, null)
                                                .create()
                                                .show();
                                        // Returning here skips the "can't write" toast below.
                                        return;
                                    }

                                    Toast.makeText(getActivity(), R.string.cant_write_folder, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
            }
        });
        // The saved folder is created if it is missing; if mkdirs fails, the write check below
        // catches it.
        if (!restoreFolder.exists()) {
            restoreFolder.mkdirs();
        }
        showFolder(restoreFolder);
        // If the saved folder cannot be written, DCIM is listed instead, with the filesystem root
        // as a further fallback.
        if (!canWriteCurrentFolder()) {
            showFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            if (this.currentFolder == null) {
                showFolder(new File("/"));
            }
        }
        return this.dialog;
    }

    /**
     * A null folder is ignored. listFiles returns null for a folder it cannot read, and then only
     * the parent and DCIM entries appear. DCIM is left out when it is the folder itself or the
     * folder's parent, because the folder or its parent entry already leads there.
     */
    final void showFolder(File folder) {
        if (folder != null) {
            File[] files = null;
            try {
                files = folder.listFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<FolderEntry> folderEntries = new ArrayList<>();
            // The root has no parent, so it gets no parent entry.
            if (folder.getParentFile() != null) {
                folderEntries.add(new FolderEntry(folder.getParentFile(), getResources().getString(R.string
                        .parent_folder), 0));
            }
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (!dcim.equals(folder) && !dcim.equals(folder.getParentFile())) {
                folderEntries.add(new FolderEntry(dcim, null, 1));
            }
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        folderEntries.add(new FolderEntry(file, null, 2));
                    }
                }
            }
            Collections.sort(folderEntries);
            // A new adapter is built on every call, and ArrayAdapter labels each row with
            // FolderEntry.toString.
            this.folderList.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    folderEntries));
            this.currentFolder = folder;
            this.dialog.setTitle(this.currentFolder.getAbsolutePath());
        }
    }

    /**
     * canWrite can throw a SecurityException; any exception counts as not writable.
     */
    private boolean canWriteCurrentFolder() {
        try {
            return this.currentFolder != null && this.currentFolder.canWrite();
        } catch (Exception e) {
            return false;
        }
    }

    public void onResume() {
        super.onResume();
        // Relisting picks up folders that changed while the dialog was paused; a null
        // currentFolder is ignored by showFolder.
        showFolder(this.currentFolder);
    }

    public void onPause() {
        super.onPause();
    }
}
