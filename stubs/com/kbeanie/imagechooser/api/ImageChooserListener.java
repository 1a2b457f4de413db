// Stand-in for kbeanie Image Chooser (com.kbeanie:image-chooser-library:1.6.0, coomar2841/image-chooser-library): told about the chosen image or the error.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
    void onImageChosen(ChosenImage image);

    void onError(String reason);

    void onImagesChosen(ChosenImages images);
}
