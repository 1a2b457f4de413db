package com.selnelor.landscape.firephotoframes.v1

// View ids reached by name (ViewIds.ViewIdList.x); each equals R.id.x
object ViewIds {
    object ViewIdList {
        val adView = R.id.adView
        val bottomView = R.id.bottomView
        val imgClose = R.id.imgClose
        val imgFacebook = R.id.imgFacebook
        val imgFullAd = R.id.imgFullAd
        val imgInstagram = R.id.imgInstagram
        val imgOk = R.id.imgOk
        val imgSave = R.id.imgSave
        val imgShare = R.id.imgShare
        val imgWhatsApp = R.id.imgWhatsApp
        val llBottom = R.id.llBottom
        val moreShapeView = R.id.moreShapeView
        val noNetworkText = R.id.noNetworkText
        val progressBar = R.id.progressBar
        val progressBar1 = R.id.progressBar1
        val recyclerViewAds = R.id.recyclerViewAds
        val recyclerViewShape = R.id.recyclerViewShape
        val relNoImage = R.id.relNoImage
        val relSnackBar = R.id.relSnackBar
        val shapeRecyclerview = R.id.shapeRecyclerview
        val stickerRecyclerview = R.id.stickerRecyclerview
        val text_privacy = R.id.text_privacy
        val txtConnection = R.id.txtConnection
        val viewMotion = R.id.viewMotion
        val view_pager_album = R.id.view_pager_album
        val viewpager = R.id.viewpager
        val viewpager_tab = R.id.viewpager_tab
        val image_recyclerview = R.id.image_recyclerview
        val imgDelete = R.id.imgDelete
        val rel_main = R.id.rel_main
        val toolbar = R.id.toolbar
    }
}
