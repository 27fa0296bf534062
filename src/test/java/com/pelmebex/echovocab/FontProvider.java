/*
 * Reuses the folder provider's queries but answers every openFile with the one font file, whatever
 * URI is asked for. font must be set before any file is opened.
 */
package com.pelmebex.echovocab;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** A font provider for tests: every URI opens the one font file. */
public class FontProvider extends FolderProvider {
    public File font;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(font, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
