/*
 * A single mutable counter in a static field, shared across the whole process and starting at
 * zero.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

/** The aftercall's cards page: how often the weather card was shown in this call. */
public class CardsViewPage {
    public static int weatherCardShownCounter = 0;
}
