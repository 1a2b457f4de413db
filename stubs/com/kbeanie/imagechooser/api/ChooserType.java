// Stand-in for kbeanie Image Chooser (com.kbeanie:image-chooser-library:1.6.0, coomar2841/image-chooser-library): the request codes of its choosers.
package com.kbeanie.imagechooser.api;

public class ChooserType {
    public static final int REQUEST_PICK_PICTURE = 291;
    public static final int REQUEST_CAPTURE_PICTURE = 294;
}
