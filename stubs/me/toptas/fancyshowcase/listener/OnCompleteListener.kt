// Stand-in for the showcase library me.toptas.fancyshowcase (not served by Maven Central).
package me.toptas.fancyshowcase.listener

interface OnCompleteListener {
    fun onComplete()
}
