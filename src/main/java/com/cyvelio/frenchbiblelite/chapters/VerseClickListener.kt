/*
 * Receives a tapped verse and its adapter position from VersesListAdapter.
 */
package com.cyvelio.frenchbiblelite.chapters

import com.cyvelio.frenchbiblelite.database.Verses

interface VerseClickListener {
    fun onVerseClickListener(position: Int, verses: Verses)
}
