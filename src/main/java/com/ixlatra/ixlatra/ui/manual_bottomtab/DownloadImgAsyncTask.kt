package com.ixlatra.ixlatra.ui.manual_bottomtab

import android.os.AsyncTask

// Runs one page's download off the main thread.
class DownloadImgAsyncTask(val download: (String) -> Unit, val ref: String) :
    AsyncTask<Void, Void, Unit>() {

    override fun doInBackground(vararg params: Void?) = download(ref)
}
