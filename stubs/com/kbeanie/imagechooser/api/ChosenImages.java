// Stand-in for kbeanie Image Chooser (com.kbeanie:image-chooser-library:1.6.0, coomar2841/image-chooser-library): several chosen images (never produced here: the stand-in picks one image).
package com.kbeanie.imagechooser.api;

public class ChosenImages {
}
