/*
 * Lists link titles read once from the "Links" node of a Firebase Realtime Database and opens a
 * tapped entry's value as a URI. onCreateView sets up the database reference and list view.
 * onStart then starts a single read. Its callback rebuilds linksInfoList and calls updateListView,
 * which binds the adapter and the click handler.
 */
package com.ixlatra.ixlatra.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import com.ixlatra.ixlatra.R
import com.ixlatra.ixlatra.ui.main.list_view_models.links.LinksArrayAdapter
import com.ixlatra.ixlatra.ui.main.list_view_models.links.LinksModelItem
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class Links : Fragment() {

    private val TAG: String = "Links"
    var mDatabase: DatabaseReference? = null
    var listView: ListView? = null
    val linksInfoList = mutableListOf<LinksModelItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.activity_links, container, false)
        mDatabase = FirebaseDatabase.getInstance().getReference()
        // Keeps the root's data cached locally and synced, so reads can still be answered offline.
        mDatabase!!.keepSynced(true)

        listView = rootView.findViewById(R.id.linksLV)

        return rootView
    }

    private fun getLinks() {
        mDatabase?.let {
            val postListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Clearing first makes each read replace the list, so repeated onStart calls
                    // never duplicate entries.
                    linksInfoList.clear()
                    for (d in dataSnapshot.children) {
                        val title: String = d.key.toString()
                        val value = d.getValue(String::class.java)

                        linksInfoList.add(LinksModelItem(title, value))

                    }
                    updateListView()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e(TAG, "onCancelled", databaseError.toException())
                }
            }
            // The listener fires once and detaches, so later database changes appear only on the
            // next onStart.
            it.child("Links").addListenerForSingleValueEvent(postListener)
        }
    }

    private fun updateListView() {
        // The callback can arrive after the fragment is detached; binding is skipped then.
        if(activity != null) {
            // The position indexes linksInfoList directly, which works because the adapter wraps
            // this same list.
            listView!!.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linksInfoList[position].value)))
                }
            listView!!.adapter =
                LinksArrayAdapter(
                    activity!!.applicationContext, R.layout.item_layout_links,
                    linksInfoList
                )
        }
    }

    override fun onStart() {
        super.onStart()
        // Reading here refreshes the list each time the fragment starts.
        getLinks()
    }

    companion object {
        fun newInstance(): Links {
            return Links()
        }
    }
}
