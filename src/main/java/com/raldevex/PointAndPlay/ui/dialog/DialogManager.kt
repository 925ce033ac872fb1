/*
 * Holds one reference each for a progress dialog, a general alert and a wrong-AP alert on one
 * activity, and sets a priority between them. Every show call does nothing once the activity is
 * finishing. An alert closes all other dialogs. The wrong-AP dialog closes only the progress
 * dialog and defers to any alert already showing. Progress is blocked while the wrong-AP dialog
 * shows, and it closes any alert. Each dismiss method also clears its reference, so a later show
 * builds a new dialog.
 */
package com.raldevex.PointAndPlay.ui.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.support.v7.app.AlertDialog
import com.raldevex.PointAndPlay.R

class DialogManager(private val activity: Activity){
    private var progressDialog: ProgressDialog? = null
    private var alertDialog: AlertDialog? = null
    private var wrongAPAlertDialog:AlertDialog? = null
    fun dismissProgressDialog(){
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun dismissAlertDialog(){
        alertDialog?.dismiss()
        alertDialog = null
    }

    fun dismissWrongAPDialog(){
        wrongAPAlertDialog?.dismiss()
        wrongAPAlertDialog = null
    }

    fun showProgressDialog(message: String?){

        if(activity.isFinishing)
            return

        // Progress never covers the wrong-AP dialog.
        if(wrongAPAlertDialog?.isShowing == true)
            return

        dismissAlertDialog()

        // Reuses the visible progress dialog and only updates its text.
        if(progressDialog?.isShowing == true){
            progressDialog!!.setMessage(message)
            return
        }
        progressDialog = ProgressDialog(activity).apply {
            setTitle(null)
            setMessage(message)
            // Neither back nor an outside touch closes it; only dismissProgressDialog does.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        progressDialog!!.show()
    }


    fun showAlertDialog(builder:AlertDialog.Builder){
        if(activity.isFinishing)
            return

        dismissProgressDialog()
        dismissAlertDialog()
        dismissWrongAPDialog()

        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Builds a cancelable alert whose single OK button just dismisses it.
     */
    fun showAlertDialog(message:String){
        showAlertDialog(AlertDialog.Builder(activity)
            .setCancelable(true)
            .setMessage(message)
            .setPositiveButton(activity.getString(R.string.ok)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            })

    }

    fun showWrongAPDialog(wrongAPDialogBuilder:AlertDialog.Builder){
        if(activity.isFinishing)
            return

        // Never replaces an alert or a wrong-AP dialog that is already on screen.
        if(alertDialog?.isShowing == true || wrongAPAlertDialog?.isShowing == true)
            return
        dismissProgressDialog()

        wrongAPAlertDialog = wrongAPDialogBuilder.create()
        wrongAPAlertDialog!!.show()

    }

}
