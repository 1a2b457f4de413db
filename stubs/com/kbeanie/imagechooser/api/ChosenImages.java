// Stand-in for kbeanie Image Chooser (com.kbeanie:image-chooser-library:1.6.0, coomar2841/image-chooser-library): several chosen images (never produced here: the stand-in picks one image).
package com.kbeanie.imagechooser.api;

import java.util.ArrayList;
import java.util.List;

public class ChosenImages {
    private final List<ChosenImage> images = new ArrayList<ChosenImage>();

    public List<ChosenImage> getImages() {
        return images;
    }
}
