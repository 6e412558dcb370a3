/*
 * Picks which slot getAdSource reads: the first or second provider.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

enum class AdVariant { PRIMARY, SECONDARY }
