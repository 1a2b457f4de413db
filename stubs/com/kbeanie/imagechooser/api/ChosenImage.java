// Stand-in for kbeanie Image Chooser (com.kbeanie:image-chooser-library:1.6.0, coomar2841/image-chooser-library): the chosen image's file; no thumbnails are made, so the thumbnail is the original.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
    private final String filePathOriginal;
    private final String fileThumbnail;

    public ChosenImage(String filePathOriginal, String fileThumbnail) {
        this.filePathOriginal = filePathOriginal;
        this.fileThumbnail = fileThumbnail;
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getFileThumbnail() {
        return fileThumbnail;
    }
}
