/*
 * Holds one photo's path, file name and File together as public fields set by the constructor,
 * with no checks.
 */
package it.htg.ribalta.utils;

import java.io.File;

public class FotoJob {
    public String currentPhotoPath;
    public String fileName;
    public File image;

    public FotoJob(String path, String fileName, File image) {
        this.currentPhotoPath = path;
        this.fileName = fileName;
        this.image = image;
    }
}
