/*
 * Edits a list of saved phrases, plus one blank footer row for a new phrase while fewer than ten
 * exist. Each row goes through bindWriting, which numbers it, swaps in a fresh WordWatcher holding
 * the row's original words and loads those words into the EditText. The watcher shows or hides the
 * clear, restore and confirm icons depending on whether the text still matches the original.
 * Confirm sends an id and the edited text to the change listener, clear sends the id to the delete
 * listener, and restore only resets the text locally.
 */
package app.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.UserPhraseInfo
import tang.hlcc.chuchu.R

class WritingPhraseAdapter(activity: BaseActivity) :
    BaseListAdapter<UserPhraseInfo>(activity) {

    /**
     * Each bind overwrites the entry for its position.
     */
    private val textWatchers by lazy { HashMap<Int, TextWatcher>() }
    /**
     * Receives the id and the edited text; the id is empty for a new phrase.
     */
    private var wordChangeListener: ((String, String) -> Unit)? = null
    private var wordDeleteListener: ((String) -> Unit)? = null

    override fun getItemLayoutId(viewType: Int) = R.layout.item_list_writing

    override fun bindItemView(
        itemView: View,
        itemData: UserPhraseInfo,
        viewType: Int,
        position: Int
    ) {
        // The id is passed as a string so that the footer can use an empty one.
        bindWriting(itemView, position, itemData.defaultWords, itemData.id.toString())
    }

    private fun bindWriting(
        itemView: View,
        position: Int,
        defaultWords: String,
        id: String
    ) {
        // Shown numbers start at 1, so position 0 displays "1.".
        itemView.findViewById<TextView>(R.id.indexText).text = String.format("%s.", (position + 1).toString())
        // The clear icon starts visible only for a saved phrase; the footer, with empty words,
        // never shows it here.
        if (defaultWords.isEmpty()) {
            itemView.findViewById<ImageView>(R.id.clearIcon).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.clearIcon).visibility = View.VISIBLE
        }
        // Drops the watcher last attached to this EditText before attaching a new one.
        (itemView.findViewById<EditText>(R.id.wordEdit).getTag(R.id.wordEdit) as? TextWatcher)?.let {
            itemView.findViewById<EditText>(R.id.wordEdit).removeTextChangedListener(it)
        }
        // The watcher is added before setText, so setText itself fires onTextChanged with matching
        // text, which hides restore and confirm.
        val textWatcher = WordWatcher(defaultWords, itemView)
        itemView.findViewById<EditText>(R.id.wordEdit).addTextChangedListener(textWatcher)
        // Storing the watcher on the view tag lets the next bind of this recycled EditText find
        // and remove it, so no older watcher keeps comparing the text against another row's words.
        itemView.findViewById<EditText>(R.id.wordEdit).setTag(R.id.wordEdit, textWatcher)
        textWatchers[position] = textWatcher

        itemView.findViewById<EditText>(R.id.wordEdit).setText(defaultWords)

        itemView.findViewById<ImageView>(R.id.restoreIcon).setOnClickListener {
            // Writing the original words back fires the watcher, which hides restore and confirm
            // again.
            fillWord(itemView, defaultWords, it)
        }
        itemView.findViewById<ImageView>(R.id.confirmIcon).setOnClickListener {
            notifyWordChange(defaultWords, id, itemView, it)
        }
        itemView.findViewById<ImageView>(R.id.clearIcon).setOnClickListener {
            notifyWordDelete(id, it)
        }
    }

    private fun fillWord(
        itemView: View,
        defaultWords: String,
        view: View
    ) {
        itemView.findViewById<EditText>(R.id.wordEdit).setText(defaultWords)
    }

    private fun notifyWordChange(
        defaultWords: String,
        id: String,
        itemView: View,
        view: View
    ) {
        // A new phrase (no saved words yet) is reported with an empty id
        wordChangeListener?.invoke(
                if (defaultWords.isEmpty()) {
                    ""
                } else {
                    id
                }, itemView.findViewById<EditText>(R.id.wordEdit).text.toString()
        )
    }

    private fun notifyWordDelete(
        id: String,
        view: View
    ) {
        // The footer row passes an empty id.
        wordDeleteListener?.invoke(id)
    }

    fun setOnWordChangeListener(onWordChangeListener: (String, String) -> Unit) {
        wordChangeListener = onWordChangeListener
    }

    fun setOnWordDeleteListener(onWordDeleteListener: (String) -> Unit) {
        wordDeleteListener = onWordDeleteListener
    }

    // One extra row for entering a new phrase while fewer than ten exist
    override fun getFooterCount() = if (items.size >= 10) {
        // With ten or more items there is no footer; with nine, for example, one footer row
        // follows them.
        0
    } else {
        1
    }

    override fun bindFooterView(itemView: View, position: Int) {
        // The footer is bound with empty words and an empty id, so it starts blank and confirm
        // reports "" as its id.
        bindWriting(itemView, position, "", "")
    }

    class WordWatcher(private val word: String, private val rowView: View) : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {

        }

        override fun onTextChanged(
            text: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // When the text matches the original, restore and confirm are hidden, and clear is
            // shown only if there are original words.
            if (text.toString() == word) {
                if (word.isNotEmpty()) {
                    rowView.findViewById<ImageView>(R.id.clearIcon).visibility = View.VISIBLE
                }
                rowView.findViewById<ImageView>(R.id.restoreIcon).visibility = View.GONE
                rowView.findViewById<ImageView>(R.id.confirmIcon).visibility = View.GONE
            } else {
                // Text that differs but is empty changes no icon, so every icon keeps its previous
                // visibility.
                if (text.isNotEmpty()) {
                    if (word.isNotEmpty()) {
                        // For a saved phrase, editing hides clear so that only restore and confirm
                        // are offered.
                        rowView.findViewById<ImageView>(R.id.clearIcon).visibility = View.GONE
                    }
                    rowView.findViewById<ImageView>(R.id.restoreIcon).visibility = View.VISIBLE
                    rowView.findViewById<ImageView>(R.id.confirmIcon).visibility = View.VISIBLE
                }
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

    }
}
