package com.ixlatra.ixlatra.ui.main.list_view_models.links

import android.content.Context
import android.widget.ArrayAdapter

// The row layout is a TextView, which ArrayAdapter fills with each item's title and link.
class LinksArrayAdapter(context: Context, resource: Int, items: List<LinksModelItem>) :
    ArrayAdapter<LinksModelItem>(context, resource, items)
