/*
 * The flow's pages, searchable by tag.
 */
package com.calldorado.optin.lists;

import com.calldorado.optin.pages.BasePage;

import java.util.ArrayList;

/**
 * The opt-in pages in the order they are shown.
 */
public class PageList extends ArrayList<BasePage> {

    public BasePage getPageByName(String name) {
        for (BasePage page : this) {
            // The first match wins, so a duplicated tag hides later pages; when nothing matches,
            // the method returns null.
            if (page.getPageTag().equals(name)) {
                return page;
            }
        }
        return null;
    }
}
