package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ListView

import app.ui.TimeZoneAdapter

/**
 * Dialog listing [items], one TimeZoneAdapter row each, that opens on [selectedItem]; picking a
 * row reports it to the listener and closes the dialog.
 */
class SelectListDialog(context: Context, private val items: Array<String>,
                       private val selectedItem: String) : Dialog(context) {

    interface OnItemSelectedListener {
        fun onSelect(item: String, position: Int, id: Int)
    }

    private var listener: OnItemSelectedListener? = null

    fun setOnSelectListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(context)
        listView.adapter = TimeZoneAdapter(context, items)
        listView.setSelection(items.indexOf(selectedItem))
        listView.setOnItemClickListener { _, _, position, id ->
            listener?.onSelect(items[position], position, id.toInt())
            dismiss()
        }
        setContentView(listView)
    }
}
