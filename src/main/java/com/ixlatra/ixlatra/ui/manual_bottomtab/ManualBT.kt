/*
 * Shows manual pages in a tabbed image pager and keeps a copy of each page image in a manual
 * folder under the public Downloads directory. onCreateView gets the database and storage handles
 * that onStart uses, so it must run first. onStart reads the "ft" node once and downloads each
 * child URL whose local file is missing or whose shared-preferences flag is unset. A successful
 * download sets that flag. onResume attaches a new ImageAdapter to the pager and tab layout, and
 * onPause drops it.
 */
package com.ixlatra.ixlatra.ui.manual_bottomtab

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v4.view.ViewPager
import com.ixlatra.ixlatra.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import java.io.File

class ManualBT: Fragment() {

    var rootView: View? = null
    var pageAdapter: ImageAdapter? = null
    var mDatabase: DatabaseReference? = null
    var storage: FirebaseStorage? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.activity_manual_bt, container, false)
        mDatabase = FirebaseDatabase.getInstance().reference
        // Keeps the whole database tree synced to the local cache, so the one-time read in onStart
        // can be answered without a network round trip.
        mDatabase!!.keepSynced(true)
        storage = FirebaseStorage.getInstance()
        return rootView
    }

    override fun onStart() {
        super.onStart()
        val saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator + "Estel-drive" + File.separator + "manual"
        val folder = File(saveDir)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        mDatabase!!.child("ft")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Download each manual page unless it is already cached locally
                    dataSnapshot.children.forEachIndexed {index, url ->
                        val prefs = (activity ?: return).getSharedPreferences("manual", Context.MODE_PRIVATE)
                        // Files are named by child position, so the third child (index 2) becomes
                        // val2.jpeg, and reordering children maps URLs onto different files.
                        val file = File("$saveDir${File.separator}val$index.jpeg")

                        // The flag is keyed by URL, so val0.jpeg left over from an older URL at
                        // index 0 is still downloaded again.
                        if (!file.exists() || !prefs.getBoolean(url.getValue(String::class.java), false)) {
                            // When offline the page is skipped, and nothing retries it until the
                            // next onStart.
                            if(isOnline()) {
                                DownloadImgAsyncTask({ ref: String ->
                                    storage!!.getReferenceFromUrl(ref)
                                        .getFile(file)
                                        .addOnSuccessListener {
                                            file.createNewFile()
                                            with (prefs.edit()) {
                                                // Set only after getFile succeeds, so a failed
                                                // download leaves the page eligible on the next
                                                // pass.
                                                putBoolean(ref, true)
                                                apply()
                                            }
                                        }
                                },
                                    url.getValue(String::class.java) as String)
                                    .execute()
                            }
                        }
                    }

                }

                override fun onCancelled(databaseError: DatabaseError?) {

                }
            })
    }

    override fun onPause() {
        super.onPause()
        pageAdapter = null
    }

    override fun onResume() {
        super.onResume()
        val context = context
        if (context != null) {
            val tabLayout = rootView!!.findViewById<TabLayout>(R.id.tabL)
            val viewPager = rootView!!.findViewById<ViewPager>(R.id.pager1)
            // Each resume builds a new adapter, so the pager picks up any pages cached since the
            // last pause.
            this.pageAdapter = ImageAdapter(context)
            viewPager.adapter = this.pageAdapter
            tabLayout.setupWithViewPager(viewPager)
        }
    }

    internal fun isOnline(): Boolean {
        val cm = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        // Also true while a connection is still being set up, so a download may start before the
        // network is usable.
        return netInfo != null && netInfo.isConnectedOrConnecting
    }
}
