package app.view2

import java.text.BreakIterator

/**
 * Text measured in user-perceived characters (an emoji or a surrogate pair counts as one), for the editor's text
 * line breaking.
 */
object TextSplitter {

    private fun boundaries(text: CharSequence): List<Int> {
        val iterator = BreakIterator.getCharacterInstance()
        iterator.setText(text.toString())
        val result = ArrayList<Int>()
        var index = iterator.first()
        while (index != BreakIterator.DONE) {
            result.add(index)
            index = iterator.next()
        }
        return result
    }

    /** The number of characters. */
    fun length(text: CharSequence?): Int {
        if (text.isNullOrEmpty()) return 0
        return boundaries(text).size - 1
    }

    /** Characters start until end (character indexes, as length counts them). */
    fun subSequence(text: CharSequence?, start: Int, end: Int): CharSequence {
        if (text.isNullOrEmpty()) return ""
        val bounds = boundaries(text)
        val last = bounds.size - 1
        val from = bounds[start.coerceIn(0, last)]
        val to = bounds[end.coerceIn(0, last)]
        return if (from >= to) "" else text.subSequence(from, to)
    }
}
