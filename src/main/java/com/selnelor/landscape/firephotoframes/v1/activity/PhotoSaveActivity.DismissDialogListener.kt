package com.selnelor.landscape.firephotoframes.v1.activity

import android.content.DialogInterface

private object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
