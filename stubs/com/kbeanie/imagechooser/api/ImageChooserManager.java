// Stand-in for kbeanie Image Chooser (com.kbeanie:image-chooser-library:1.6.0, coomar2841/image-chooser-library): starts the gallery (291) or camera (294) intent, turns the result into a file under <external storage>/bichooser and tells the listener.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageChooserManager {
    private static final String FOLDER_NAME = "bichooser";

    private final Activity activity;
    private final Fragment fragment;
    private final int type;
    private ImageChooserListener listener;
    private String filePathOriginal;

    /**
     * The shouldCreateThumbnails argument is ignored in both constructors; no thumbnails are ever
     * written, unlike the library, which makes scaled thumbnails when asked.
     */
    public ImageChooserManager(Activity activity, int type, boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.fragment = null;
        this.type = type;
    }

    public ImageChooserManager(Fragment fragment, int type, boolean shouldCreateThumbnails) {
        this.activity = null;
        this.fragment = fragment;
        this.type = type;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    public void reinitialize(String path) {
        filePathOriginal = path;
    }

    public String choose() {
        File folder = folder();
        Intent intent;
        String path;
        if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            filePathOriginal = file.getAbsolutePath();
            Uri output = Uri.fromFile(file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // given as clip data too, so the platform hands the file Uri on as it is (no media-store scan of it)
            intent.setClipData(ClipData.newRawUri("", output));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            path = filePathOriginal;
        } else if (type == ChooserType.REQUEST_PICK_PICTURE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            path = folder.getAbsolutePath();
        } else {
            throw new IllegalArgumentException("Cannot choose an image with type " + type);
        }
        if (activity != null) {
            activity.startActivityForResult(intent, type);
        } else {
            fragment.startActivityForResult(intent, type);
        }
        return path;
    }

    public void submit(int requestCode, Intent data) {
        if (requestCode != type) {
            error("onActivityResult requestCode is different from the type the chooser was initialized with.");
            return;
        }
        // The copy and the listener call run on the caller's thread before submit returns, whereas
        // the library processes the chosen image on a background thread.
        try {
            File file;
            if (type == ChooserType.REQUEST_CAPTURE_PICTURE) {
                if (filePathOriginal == null) {
                    error("Camera file path was null");
                    return;
                }
                file = new File(filePathOriginal);
                if ((!file.exists() || file.length() == 0) && data != null && data.getData() != null) {
                    copy(data.getData(), file);
                }
                if (!file.exists() || file.length() == 0) {
                    error("Couldn't find the captured image");
                    return;
                }
            } else {
                Uri uri = data == null ? null : data.getData();
                if (uri == null) {
                    error("Image Uri was null!");
                    return;
                }
                file = new File(folder(), System.currentTimeMillis() + extension(uri));
                copy(uri, file);
                filePathOriginal = file.getAbsolutePath();
            }
            if (listener != null) {
                String path = file.getAbsolutePath();
                // The full file's path is given for both arguments because no thumbnails exist in
                // this stub.
                listener.onImageChosen(new ChosenImage(path, path));
            }
        } catch (Exception e) {
            error(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    public void clearOldFiles() {
        File[] files = folder().listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile()) file.delete();
        }
    }

    private void error(String reason) {
        if (listener != null) listener.onError(reason);
    }

    private Context context() {
        return activity != null ? activity : fragment.getActivity();
    }

    private static File folder() {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        folder.mkdirs();
        return folder;
    }

    private static String extension(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last != null) {
            int dot = last.lastIndexOf('.');
            if (dot >= 0 && last.length() - dot <= 5) return last.substring(dot).toLowerCase();
        }
        return ".jpg";
    }

    private void copy(Uri uri, File target) throws Exception {
        InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : context().getContentResolver().openInputStream(uri);
        if (in == null) throw new java.io.IOException("Cannot open " + uri);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
