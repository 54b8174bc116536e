/*
 * Pages through the manual images saved as val<n>.jpeg in a folder under public Downloads, one
 * ImageView per file, for a ViewPager. The file list is read once, when the adapter is built, so
 * files saved later only show in a new adapter. The pager calls instantiateItem and destroyItem,
 * and each page's key is its ImageView.
 */
package com.ixlatra.ixlatra.ui.manual_bottomtab

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Environment
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import java.io.File

// One page for each file that ManualBT downloaded, in index order.
class ImageAdapter(val context: Context) : PagerAdapter() {

    /**
     * Sorting by the number puts val2 before val10, where a name sort would not. A missing folder
     * makes listFiles return null, which gives zero pages.
     */
    val pages = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Estel-drive/manual")
        .listFiles { f -> f.name.matches(Regex("val\\d+\\.jpeg")) }.orEmpty().sortedBy { it.name.filter(Char::isDigit).toInt() }

    override fun getCount() = pages.size

    /**
     * Titles count from 1, so position 0 shows "1".
     */
    override fun getPageTitle(position: Int) = "${position + 1}"

    override fun isViewFromObject(view: View, item: Any) = view == item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(context)
        image.setImageBitmap(BitmapFactory.decodeFile(pages[position].path))
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
