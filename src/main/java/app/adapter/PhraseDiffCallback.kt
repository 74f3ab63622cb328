/*
 * Compares phrases for DiffUtil by plain equality in both checks, so a phrase with any changed
 * field counts as removed and re-inserted, not updated.
 */
package app.adapter

import androidx.recyclerview.widget.DiffUtil
import com.stone.destiny.network.UserPhraseInfo

class PhraseDiffCallback : DiffUtil.ItemCallback<UserPhraseInfo>() {

    override fun areItemsTheSame(
        oldItem: UserPhraseInfo,
        newItem: UserPhraseInfo
    ): Boolean = oldItem == newItem

    override fun areContentsTheSame(
        oldItem: UserPhraseInfo,
        newItem: UserPhraseInfo
    ): Boolean = oldItem == newItem
}
