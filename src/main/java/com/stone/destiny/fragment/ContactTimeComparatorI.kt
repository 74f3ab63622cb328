/*
 * Comparing b's time before a's gives newest-first order, using session time wherever lastTime
 * equals -1; for example, 80 precedes 20.
 */
package com.stone.destiny.fragment

import com.stone.destiny.network.ContactMessage

class ContactTimeComparatorI : Comparator<ContactMessage> {
    override fun compare(a: ContactMessage, b: ContactMessage): Int {
        return compareValues(
            if (b.lastTime != -1L) b.lastTime else b.contactSession.time,
            if (a.lastTime != -1L) a.lastTime else a.contactSession.time
        )
    }
}
