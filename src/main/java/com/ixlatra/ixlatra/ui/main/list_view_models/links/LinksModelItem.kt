package com.ixlatra.ixlatra.ui.main.list_view_models.links

// A row of the Links screen: a child's key and its link.
data class LinksModelItem(val title: String, val value: String?) {
    // What LinksArrayAdapter shows in the row.
    override fun toString() = "$title\n$value"
}
