/*
 * Each getFileHolder call creates a fresh empty image file through ImageUtils and remembers it;
 * getCapturedImageFile returns the latest one, or null before any call.
 */
package com.garlario.teacher.utils;

import java.io.File;

public class ImageCaptureHolder {
    private File capturedImageFile;

    public File getFileHolder() {
        capturedImageFile = ImageUtils.createEmptyImageFile();
        return capturedImageFile;
    }

    public File getCapturedImageFile() {
        return capturedImageFile;
    }
}
