/*
 * Supplies rows for a list of time zone strings. A regular expression splits each entry into a
 * name and a UTC offset, which are shown in the two text views of R.layout.row_timezone. Row views
 * are recycled, with their holder kept in the view tag.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.mivalix.convertor.gpslocaltime.R

class TimeZoneAdapter(context: Context, private val zones: Array<String>) : ArrayAdapter<String>(
    context,
    R.layout.row_timezone,
    zones
) {

    class ViewHolderItem {
        lateinit var nameView: TextView
        lateinit var offsetView: TextView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item: View
        val viewHolder: ViewHolderItem
        // A new row is inflated and its two text views are looked up once; a recycled row brings
        // its holder along in its tag.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            item = inflater.inflate(R.layout.row_timezone, parent, false)
            viewHolder = ViewHolderItem().apply {
                nameView = item.findViewById(R.id.timezone_name)
                offsetView = item.findViewById(R.id.timezone_offset)
            }
        } else {
            item = convertView
            viewHolder = convertView.tag as ViewHolderItem
        }
        // Entries look like "(UTC+01:00) Name"; group 1 is the offset, group 2 the name
        val pattern = "\\((UTC[+-]\\d\\d:\\d\\d)\\) (.+)".toPattern()
        val matcher = pattern.matcher(zones[position])
        // An entry that does not match leaves the text views as they were.
        if (matcher.find()) {
            viewHolder.nameView.text = matcher.group(2)
            viewHolder.offsetView.text = matcher.group(1)
        }
        // Storing the holder here lets the row be recycled later without new lookups.
        item.tag = viewHolder
        return item
    }
}
