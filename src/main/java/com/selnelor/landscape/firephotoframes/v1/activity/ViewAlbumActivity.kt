/*
 * Shows the images in the app's own folder as a two-column grid. From the grid the user can
 * delete, share or set images as wallpaper, or pick a new picture to crop and open in the editor.
 * onCreateOptionsMenu starts LoadAlbumTask, which fills the shared imageList off the main thread
 * and then attaches a new AlbumAdapter. Multi-select state lives in multiSelectMode and
 * selectedImages, and toggleSelection, the options menu, onBackPressed and DeleteImagesTask each
 * reset or update the menu items, title and delete button to match it. Picking runs from
 * openImageChooser through onActivityResult to onImageChosen, which starts the cropper; the
 * cropped file is compressed into BitmapUtils.bitmap before ImageEditingActivity starts, and
 * chooserType and imagePath are saved in instance state so the chooser can be rebuilt after
 * recreation.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Vibrator
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.kbeanie.imagechooser.api.ChooserType
import com.kbeanie.imagechooser.api.ChosenImage
import com.kbeanie.imagechooser.api.ChosenImages
import com.kbeanie.imagechooser.api.ImageChooserListener
import com.kbeanie.imagechooser.api.ImageChooserManager
import com.selnelor.landscape.firephotoframes.adsconfig.AdManager
import com.selnelor.landscape.firephotoframes.adsconfig.AppController
import com.selnelor.landscape.firephotoframes.v1.R
import com.selnelor.landscape.firephotoframes.v1.model.ItemMeta
import com.selnelor.landscape.firephotoframes.v1.display.ScreenMetrics
import com.selnelor.landscape.firephotoframes.v1.utils.AlertDialogHelper
import com.selnelor.landscape.firephotoframes.v1.utils.BitmapUtils
import com.selnelor.landscape.firephotoframes.v1.utils.FileUtils
import com.selnelor.landscape.firephotoframes.v1.utils.PermissionHelper
import com.selnelor.landscape.firephotoframes.v1.utils.RecyclerItemClickListener
import com.startapp.android.publish.adsCommon.StartAppAd
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import id.zelory.compressor.Compressor

import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.ArrayList

class ViewAlbumActivity : BaseActivity(), ImageChooserListener {
    /**
     * Screen size read once in onCreate and later passed to the wallpaper manager as the suggested
     * wallpaper dimensions.
     */
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    /**
     * While true, taps on grid items toggle their selection instead of doing nothing. It is turned
     * off by onBackPressed, by deselecting the last item, and after a deletion finishes.
     */
    private var multiSelectMode = false
    private var confirmDialog: AlertDialogHelper? = null
    private var vibrator: Vibrator? = null
    /**
     * Read from the intent extras; when true, a finished crop also finishes the
     * ImageEditingActivity instance that is already open before a new one is started.
     */
    private var fromFrames: Boolean = false

    private var actionBar: ActionBar? = null
    /**
     * The three menu items stay null until onCreateOptionsMenu runs, and the code that
     * dereferences them with !! relies on the menu already existing.
     */
    private var editItem: MenuItem? = null
    private var cancelItem: MenuItem? = null
    private var allItem: MenuItem? = null
    private var imageChooser: ImageChooserManager? = null
    /**
     * Path returned by choose() or the original file of the chosen image. It is saved under "orig"
     * and handed to reinitialize when the chooser has to be rebuilt.
     */
    private var imagePath: String? = null
    private var showStartApp: Boolean = false
    /**
     * Items marked for deletion, which DeleteImagesTask deletes. Membership is tested with
     * contains, remove and removeAll, so it follows ItemMeta equality.
     */
    private var selectedImages = ArrayList<ItemMeta>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_viewfile)
        // Chooser state is restored before anything else, so a picker result that arrives right
        // after recreation can rebuild the chooser in onActivityResult.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type")
            }
            if (savedInstanceState.containsKey("orig")) {
                imagePath = savedInstanceState.getString("orig")
            }
        }
        val context = this
        screenWidth = ScreenMetrics.getScreenWidth(context)
        screenHeight = ScreenMetrics.getScreenHeight(context)

        // If the intent has no extras, the !! throws and the catch leaves both flags false.
        try {
            showStartApp = intent.extras!!.getBoolean("isShowStartApp", false)
            fromFrames = intent.extras!!.getBoolean("fromFrames", false)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (showStartApp) {
            AdManager.getInstance(this).showStartAppAd(true, StartAppAd.AdMode.AUTOMATIC)
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "Albums"
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        actionBar = supportActionBar
        assert(actionBar != null)
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // This touch listener only acts in multi-select mode; taps outside that mode are handled
        // by each card's own viewClick listener in onBindViewHolder.
        findViewById<RecyclerView>(R.id.image_recyclerview).addOnItemTouchListener(RecyclerItemClickListener(context, findViewById<RecyclerView>(R.id.image_recyclerview), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (multiSelectMode) {
                    toggleSelection(position)
                }
            }

            override fun onItemLongClick(position: Int) {}
        }))
        confirmDialog = AlertDialogHelper(context)
        // Tapping the background while selecting leaves multi-select through the same path as the
        // back button.
        findViewById<RelativeLayout>(R.id.rel_main).setOnClickListener {
            if (multiSelectMode) {
                onBackPressed()
            }
        }

        // The delete button stays hidden until at least one item is selected.
        findViewById<FloatingActionButton>(R.id.imgDelete).visibility = View.GONE
        findViewById<FloatingActionButton>(R.id.imgDelete).backgroundTintList = resources.getColorStateList(R.color.color_theme_album)
        findViewById<FloatingActionButton>(R.id.imgDelete).setOnClickListener {
            // The positive button only starts a deletion when something is selected, so confirming
            // with an empty selection does nothing.
            confirmDialog!!.showWithNegative(resources.getString(R.string.confirm_delete), resources.getString(R.string.delete_file), "DELETE", "CANCEL", false, object : AlertDialogHelper.AlertDialogListener {
                override fun onPositive() {
                    if (selectedImages.size > 0) {
                        DeleteImagesTask().execute()
                    }
                }

                override fun onNegative() {}

                override fun onNeutral() {}
            })
        }
        // The empty-state view asks for storage permission first and opens the image chooser only
        // once it is granted.
        findViewById<RelativeLayout>(R.id.relNoImage).setOnClickListener {
            PermissionHelper.requestStoragePermission(this@ViewAlbumActivity, findViewById<RelativeLayout>(R.id.relSnackBar), getString(R.string.permission_read_external_storage_rationale), object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    openImageChooser()
                }
            })
        }
        // The grid is shown at first; showResult in LoadAlbumTask later decides between the grid
        // and the empty state.
        findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.GONE
        findViewById<RecyclerView>(R.id.image_recyclerview).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.image_recyclerview).setLayoutManager(GridLayoutManager(applicationContext, 2, GridLayoutManager.VERTICAL, false))
    }

    /**
     * The banner is added on each start, and onStop removes all views from the container again, so
     * each start begins with an empty container. Any failure while adding it is ignored.
     */
    override fun onStart() {
        try {
            findViewById<RelativeLayout>(R.id.adView).addView(AdManager.getInstance(this).adView())
        } catch (ignored: Exception) {
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
        findViewById<RelativeLayout>(R.id.adView).removeAllViews()
    }

    /**
     * Flips one item in or out of the selection and updates the title and delete button to match.
     * For example, with 5 images and 2 selected, the title reads " 2 / 5 ". Deselecting the last
     * item leaves multi-select mode and restores the menu. This needs imageList to be loaded and
     * the menu to be created.
     */
    private fun toggleSelection(position: Int) {
        if (selectedImages.contains(imageList!![position])) {
            selectedImages.remove(imageList!![position])
        } else {
            selectedImages.add(imageList!![position])
        }
        if (selectedImages.size > 0) {
            actionBar!!.setTitle(" " + selectedImages.size + " / " + imageList!!.size + " ")
            findViewById<FloatingActionButton>(R.id.imgDelete).visibility = View.VISIBLE
        } else {
            multiSelectMode = false
            findViewById<FloatingActionButton>(R.id.imgDelete).visibility = View.GONE
            editItem!!.setVisible(true)
            cancelItem!!.setVisible(false)
            allItem!!.setVisible(false)
            selectedImages.clear()
            actionBar!!.setTitle("Albums")
        }
        notifyAdapter()
    }

    /**
     * Redraws every card so that the background highlight follows selectedImages.
     */
    private fun notifyAdapter() {
        albumAdapter!!.notifyDataSetChanged()
    }

    /**
     * Picker results go to the chooser, and crop results go to the editor. If the activity was
     * recreated while picking, imageChooser is null, so it is rebuilt from the saved chooserType
     * and imagePath before submit, which then calls onImageChosen or onError.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            if (imageChooser == null) {
                resumeImageChooser()
            }
            imageChooser!!.submit(requestCode, intent)
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop result: hand the cropped image to the editor
            val result = CropImage.getActivityResult(intent)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri: Uri = result.uri
                // The cropped file is compressed into a bitmap and passed to the editor through
                // BitmapUtils.bitmap rather than through the intent.
                val compressor = Compressor(this)
                val path = resultUri.path
                val image = compressor.compressToBitmap(File(path))
                BitmapUtils.bitmap = image

                if (fromFrames) {
                    ImageEditingActivity.getInstance().finish()
                }

                startActivity(Intent(this, ImageEditingActivity::class.java))
                finish()
            }
        }
        // This is checked separately from the branches above: a result code of 103 from any
        // request switches the screen to the empty state.
        if (resultCode == 103) {
            findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.image_recyclerview).visibility = View.GONE
        }
    }

    /**
     * All three items start hidden. Loading is started here, so editItem already exists when
     * showResult decides whether to show it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_multi_select, menu)
        editItem = menu.findItem(R.id.action_edit)
        editItem!!.setVisible(false)
        cancelItem = menu.findItem(R.id.action_cancel)
        cancelItem!!.setVisible(false)
        allItem = menu.findItem(R.id.action_all)
        allItem!!.setVisible(false)
        LoadAlbumTask().execute()
        return true
    }

    /**
     * action_edit enters multi-select with a new empty list, so the title starts at " 0 / N".
     * action_all selects every loaded item, giving " N / N ", and shows the delete button only if
     * the list is non-empty. Every item returns true.
     */
    @SuppressLint("RestrictedApi")
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit -> if (!multiSelectMode) {
                selectedImages = ArrayList()
                multiSelectMode = true
                editItem!!.setVisible(false)
                cancelItem!!.setVisible(true)
                allItem!!.setVisible(true)
                actionBar!!.setTitle(" " + selectedImages.size + " / " + imageList!!.size)
            }
            R.id.action_cancel -> onBackPressed()
            android.R.id.home -> onBackPressed()
            R.id.action_all -> {
                selectedImages.clear()
                for (image in imageList!!) {
                    selectedImages.add(image)
                }
                if (selectedImages.size > 0) {
                    actionBar!!.setTitle(" " + selectedImages.size + " / " + imageList!!.size + " ")
                    findViewById<FloatingActionButton>(R.id.imgDelete).visibility = View.VISIBLE
                    notifyAdapter()
                }
            }
        }
        return true
    }

    /**
     * In multi-select mode, back only leaves selection and restores the menu, title and delete
     * button; otherwise the screen closes.
     */
    override fun onBackPressed() {
        if (multiSelectMode) {
            multiSelectMode = false
            cancelItem!!.setVisible(false)
            allItem!!.setVisible(false)
            editItem!!.setVisible(true)
            findViewById<FloatingActionButton>(R.id.imgDelete).visibility = View.GONE
            actionBar!!.setTitle("Albums")
            selectedImages.clear()
            notifyAdapter()
        } else {
            finish()
            super.onBackPressed()
        }
    }

    /**
     * chooserType is set before choose() so a later rebuild uses the same request type. The
     * returned path is kept in imagePath for reinitialize, and exceptions from choose() are only
     * printed.
     */
    private fun openImageChooser() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE
        imageChooser = ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, false)
        imageChooser!!.clearOldFiles()
        imageChooser!!.setImageChooserListener(this)
        try {
            imagePath = imageChooser!!.choose()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The crop starts from the chosen image's thumbnail file, while the original path is kept in
     * imagePath. The cropper reports back to onActivityResult with
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    override fun onImageChosen(image: ChosenImage) {
        Log.d(this::class.java.name, "onImageChosen: " + image.filePathOriginal)
        imagePath = image.filePathOriginal
        val mainUri = Uri.parse("file://" + image.fileThumbnail)
        CropImage.activity(mainUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this)
    }

    override fun onError(reason: String) {
        // The toast is posted to the UI thread, so it works whatever thread the chooser calls this
        // from.
        runOnUiThread { Toast.makeText(this@ViewAlbumActivity, reason, Toast.LENGTH_LONG).show() }
    }

    /**
     * Multi-image results are ignored; only onImageChosen drives the crop flow.
     */
    override fun onImagesChosen(images: ChosenImages) {}

    // Recreates the chooser after the activity was restarted while picking
    private fun resumeImageChooser() {
        imageChooser = ImageChooserManager(this, chooserType, false)
        imageChooser!!.setImageChooserListener(this)
        imageChooser!!.reinitialize(imagePath)
    }

    /**
     * These two keys are read back in onCreate, and chooser_type is also read in
     * onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("chooser_type", chooserType)
        outState.putString("orig", imagePath)
    }

    /**
     * chooserType is restored from the bundle. imagePath is read here only when the bundle also
     * has the "activity_result_over" key, while onCreate restores it from "orig" whenever that key
     * is present.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey("chooser_type")) {
            chooserType = savedInstanceState.getInt("chooser_type")
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("activity_result_over")) {
            imagePath = savedInstanceState.getString("orig")
        }
    }

    // Collects the images of the given folder from the media store, newest first
    private fun loadImagesFrom(file: File?) {
        try {
            // A new list is assigned before the query, so entries from an earlier load never carry
            // over.
            imageList = ArrayList()
            val projection = arrayOf("_data", "_size", "title", "datetaken")
            val selection = "_data like ?"
            val selectionArgs = arrayOf("%$file%")
            val cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, "datetaken" + " DESC")
            if (cursor!!.moveToFirst()) {
                val sizeIndex = cursor.getColumnIndex("_size")
                val dataIndex = cursor.getColumnIndex("_data")
                val titleIndex = cursor.getColumnIndex("title")
                val dateIndex = cursor.getColumnIndex("datetaken")
                do {
                    val item = ItemMeta()
                    item.size = cursor.getInt(sizeIndex)
                    item.path = cursor.getString(dataIndex)
                    item.title = cursor.getString(titleIndex)
                    item.dateTaken = cursor.getLong(dateIndex)
                    if (File(item.path).exists()) {
                        imageList!!.add(item)
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Decodes the whole image file, makes it the wallpaper, then suggests the screen size as the
     * wallpaper dimensions. Only IOException is caught and reported.
     */
    private fun setWallpaper(imageData: ItemMeta) {
        try {
            val wallpaperManager = WallpaperManager.getInstance(applicationContext)
            wallpaperManager.setBitmap(BitmapFactory.decodeFile(imageData.path))
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight)
            Toast.makeText(applicationContext, resources.getString(R.string.set_wall_msg), Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Toast.makeText(applicationContext, "Sorry! An error occurred.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Binds the shared imageList into cards showing a thumbnail, title, date and size, plus a
     * per-card menu. A card's background shows whether its item is in selectedImages.
     */
    inner class AlbumAdapter : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AlbumViewHolder {
            val view = LayoutInflater.from(this@ViewAlbumActivity).inflate(R.layout.fragment_item_album, viewGroup, false)
            return AlbumViewHolder(view)

        }

        /**
         * If reading the path fails, the empty path is passed to the image loader. A card tap
         * opens ImageViewActivity with the bound position under request 103. The title, date and
         * size are filled inside a try, and a failure there leaves those views as they were.
         */
        override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
            var path = ""
            try {
                path = imageList!![holder.adapterPosition].path!!
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (selectedImages.contains(imageList!![position])) {
                holder.frameLayout.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.color_theme_album))
            } else {
                holder.frameLayout.setBackgroundColor(ContextCompat.getColor(applicationContext, android.R.color.transparent))
            }

            Glide.with(this@ViewAlbumActivity).asBitmap().load(path).apply(RequestOptions().centerCrop()).into(AlbumImageTarget(holder, holder.imageView))
            holder.viewClick.setOnClickListener { startActivityForResult(Intent(this@ViewAlbumActivity, ImageViewActivity::class.java).putExtra("mPosition", position), 103) }
            try {
                holder.titleView.text = imageList!![holder.adapterPosition].title
                // dateTaken holds the datetaken column as a long, and it is formatted with the
                // default locale's date style.
                holder.dateView.text = DateFormat.getDateInstance().format(imageList!![holder.adapterPosition].dateTaken)
                holder.sizeView.text = FileUtils.formatSize(imageList!![holder.adapterPosition].size!!)
            } catch (e: Exception) {
            }
            // The menu is rebuilt on every bind with a listener tied to this item, so recycled
            // cards never act on their previous item.
            setupMenu(holder.toolbar, R.menu.view_album, MenuClickListener(imageList!![position]))
        }

        /**
         * Clearing before inflating keeps rebinding from adding the menu entries a second time.
         */
        private fun setupMenu(toolbar: Toolbar, menuId: Int, listener: MenuClickListener) {
            toolbar.menu.clear()
            toolbar.inflateMenu(menuId)
            toolbar.setOnMenuItemClickListener(listener)
        }

        override fun getItemCount(): Int {
            return imageList!!.size
        }

        /**
         * Acts on the single item it was created for. Setting the wallpaper asks for confirmation
         * first, sharing sends the file as a file URI, and deleting confirms and then runs
         * DeleteImagesTask. It returns false for every item.
         */
        private inner class MenuClickListener(val imageData: ItemMeta) : Toolbar.OnMenuItemClickListener {

            override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {

                    R.id.action_set_wallpaper -> {
                        val builder = AlertDialog.Builder(this@ViewAlbumActivity)
                        builder.setMessage("Do You Want to Set Image As Wallpaper?")
                        builder.setPositiveButton("Yes", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                setWallpaper(imageData)
                            }

                        })
                        builder.setNegativeButton("No", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                        builder.show()
                    }
                    R.id.action_share -> {
                        val share = Intent(Intent.ACTION_SEND)
                        share.type = "image/*"
                        val appName = resources.getString(R.string.app_name)
                        share.putExtra(Intent.EXTRA_SUBJECT, appName)
                        share.putExtra(Intent.EXTRA_TEXT, "Hey!\nTry this small but powerful photo editing application and create some mesmerising photo with '" + appName + "' at\n" + "https://play.google.com/store/apps/details?id=" + packageName + "\nThis photo has been shared with you...\n")
                        // The stream is a file-scheme URI built straight from the item's path.
                        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(imageData.path)))
                        startActivity(Intent.createChooser(share, "Share Via"))
                    }
                    R.id.action_delete -> {
                        confirmDialog!!.showWithNegative(resources.getString(R.string.confirm_delete), resources.getString(R.string.delete_file), "DELETE", "CANCEL", false, object : AlertDialogHelper.AlertDialogListener {
                            override fun onPositive() {
                                selectedImages.clear() // the card's own image only
                                selectedImages.add(imageData)
                                // After deletion, showDeleteResult also clears the selection and
                                // leaves multi-select mode, even if the card menu was used while
                                // selecting.
                                DeleteImagesTask().execute()
                            }

                            override fun onNegative() {}

                            override fun onNeutral() {}
                        })
                    }
                }
                return false
            }
        }

        /**
         * Looks up the card's views once, so binding only assigns values.
         */
        inner class AlbumViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageView: ImageView = view.findViewById<View>(R.id.squareImageView) as ImageView
            val frameLayout: FrameLayout = view.findViewById<View>(R.id.frameLayout) as FrameLayout
            val viewClick: View = view.findViewById<View>(R.id.viewClick)
            val titleView: TextView = view.findViewById<View>(R.id.list_item_image_title) as TextView
            val sizeView: TextView = view.findViewById<View>(R.id.list_item_image_size) as TextView
            val dateView: TextView = view.findViewById<View>(R.id.list_item_image_date) as TextView
            val toolbar: Toolbar = view.findViewById<View>(R.id.list_item_video_toolbar) as Toolbar

        }

    }

    @SuppressLint("StaticFieldLeak")
    private inner class LoadAlbumTask : AsyncTask<Void, Void, Void>() {
        private var progressDialog: ProgressDialog? = null
        private var file: File? = null

        override fun doInBackground(vararg params: Void): Void? {
            loadImagesFrom(file)
            return null
        }

        override fun onPostExecute(result: Void?) {
            showResult(result)
        }

        private fun showResult(result: Void?) {
            super.onPostExecute(result)
            if (imageList!!.size != 0) {
                findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.GONE
                findViewById<RecyclerView>(R.id.image_recyclerview).visibility = View.VISIBLE
                if (editItem != null) {
                    editItem!!.setVisible(true)
                }

                // A new adapter is created on every successful load and stored in the companion
                // field that notifyAdapter uses.
                albumAdapter = AlbumAdapter()
                findViewById<RecyclerView>(R.id.image_recyclerview).setAdapter(albumAdapter)
            } else {
                findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.image_recyclerview).visibility = View.GONE
                if (editItem != null) {
                    editItem!!.setVisible(false)
                }
            }
            // The dialog created in onPreExecute is dismissed whichever way the list turned out.
            progressDialog!!.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = ProgressDialog(this@ViewAlbumActivity)
            progressDialog!!.setCancelable(false)
            progressDialog!!.setMessage("Loading Pl's Wait ...")
            progressDialog!!.show()
            file = FileUtils.getFolder(applicationContext, AppController.folderName)
        }
    }

    @SuppressLint("StaticFieldLeak")
    inner class DeleteImagesTask : AsyncTask<Void, Void, Void>() {
        private var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            progressDialog = ProgressDialog(this@ViewAlbumActivity)
            progressDialog!!.isIndeterminate
            progressDialog!!.setMessage("Pl's Wait")
            progressDialog!!.show()
        }

        override fun doInBackground(vararg voids: Void): Void? {
            for (i in selectedImages.indices) {
                val deleteFile = File(selectedImages[i].path)
                progressDialog!!.dismiss()
                getApplicationContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", arrayOf<String>(deleteFile.absolutePath))
                deleteFile.delete()
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            showDeleteResult(result)
        }

        private fun showDeleteResult(result: Void?) {
            super.onPostExecute(result)
            // removeAll matches by ItemMeta equality, the same test used for selection, so exactly
            // the deleted items leave the grid.
            imageList!!.removeAll(selectedImages)
            progressDialog!!.dismiss()
            multiSelectMode = false

            editItem!!.setVisible(true)
            cancelItem!!.setVisible(false)
            allItem!!.setVisible(false)
            findViewById<FloatingActionButton>(R.id.imgDelete).visibility = View.GONE
            selectedImages.clear()
            actionBar!!.setTitle("Albums")
            notifyAdapter()

            // When nothing is left, the empty state is shown and the edit item is hidden, as after
            // a load that found no images.
            if (imageList!!.size == 0) {
                findViewById<RelativeLayout>(R.id.relNoImage).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.image_recyclerview).visibility = View.GONE
                editItem!!.setVisible(false)
            }
        }
    }

    companion object {
        /**
         * These are held in the companion object rather than per instance, so they outlive a
         * single activity instance and every instance shares them.
         */
        var imageList: ArrayList<ItemMeta>? = null
        var albumAdapter: AlbumAdapter? = null

        /**
         * Held in the companion object and also written to the saved bundle, so onActivityResult
         * can rebuild the chooser with the same request type.
         */
        @SuppressLint("StaticFieldLeak")
        private var chooserType: Int = 0
    }
}
