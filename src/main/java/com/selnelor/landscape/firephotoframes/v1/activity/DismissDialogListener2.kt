package com.selnelor.landscape.firephotoframes.v1.activity

import android.content.DialogInterface

internal object DismissDialogListener2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
