/*
 * Holds one lookup result as a list of named items with phone numbers, plus flags for whether the
 * contacts or the server answered and a status code. A static latest Search and a static listener
 * list link producers to consumers: a producer sets latest, then notifySearchReady hands it to
 * every registered listener. The static helpers read only the first item and accept a null Search.
 */
package com.calldorado.search;

import android.content.Context;

import com.calldorado.search.contact.Contact;
import com.calldorado.search.contact.ContactApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The result of looking up a call's number: from the contacts or from the caller-id server. */
public class Search {

    public interface SearchListener {
        void onSearchReady(Search search);
    }

    /**
     * Keeps the number as given and a raw form that starts equal to it and can be replaced later,
     * as createContactSearch does.
     */
    public static class Phone {
        private String number;
        private String rawNumber;

        public Phone(String number) {
            this.number = number;
            this.rawNumber = number;
        }

        public String getNumber() {
            return number;
        }

        public String getRawNumber() {
            return rawNumber;
        }

        public void setRawNumber(String rawNumber) {
            this.rawNumber = rawNumber;
        }
    }

    /**
     * An Item starts with exactly one Phone built from the constructor's number; getPhones returns
     * the live list, so callers can change it.
     */
    public static class Item {
        private final String name;
        private final boolean contact;
        private final List<Phone> phones = new ArrayList<>();

        public Item(String name, boolean contact, String number) {
            this.name = name;
            this.contact = contact;
            phones.add(new Phone(number));
        }

        public String getName() {
            return name;
        }

        public boolean isContact() {
            return contact;
        }

        public List<Phone> getPhones() {
            return phones;
        }
    }

    /**
     * Copy-on-write, so notifySearchReady can iterate while listeners are added or removed on
     * another thread or from inside a callback.
     */
    private static final List<SearchListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * volatile, so a Search set by a worker thread is visible to threads that read it afterward.
     */
    private static volatile Search latest;

    private final List<Item> items;
    private final boolean unknownCallerFromServer;
    private final boolean fromContacts;
    /**
     * Boxed Integer; callers here pass 200 for an answered lookup and 101 for a failed server
     * request.
     */
    private final Integer statusCode;

    public Search(List<Item> items, boolean unknownCallerFromServer, boolean fromContacts, Integer statusCode) {
        this.items = items;
        this.unknownCallerFromServer = unknownCallerFromServer;
        this.fromContacts = fromContacts;
        this.statusCode = statusCode;
    }

    /** A search answered by the contacts; null when the number is no contact. */
    public static Search createContactSearch(Context context, String number, String rawNumber, boolean outgoing) {
        Contact contact = ContactApi.getInstance().getContact(context, number);
        if (contact == null) return null;
        // The match becomes ContactApi's current contact before the result is built.
        ContactApi.getInstance().setCurrentContact(contact, outgoing, "Search");
        Item item = new Item(contact.getName(), true, number);
        // Only the Phone's raw number changes; getNumber then reports it, so a lookup for
        // 4512345678 with raw "+45 12 34 56 78" returns "+45 12 34 56 78".
        item.getPhones().get(0).setRawNumber(rawNumber);
        Search search = new Search(Collections.singletonList(item), false, true, 200);
        // Sets latest directly but notifies no listener.
        latest = search;
        return search;
    }

    public static void setLatest(Search search) {
        latest = search;
    }

    public static Search getLatest() {
        return latest;
    }

    public static void addListener(SearchListener listener, boolean notifyLatest) {
        // The contains check keeps a listener from being registered twice.
        if (!listeners.contains(listener)) listeners.add(listener);
        // With notifyLatest, a late subscriber receives the current result right away, on the
        // caller's thread.
        if (notifyLatest && latest != null) listener.onSearchReady(latest);
    }

    public static void removeListener(SearchListener listener) {
        listeners.remove(listener);
    }

    public static void notifySearchReady(Context context) {
        // Every listener gets latest as it stands at this moment, which is null if nothing was
        // ever set.
        for (SearchListener listener : listeners) listener.onSearchReady(latest);
    }

    public static boolean hasItems(Search search) {
        return search != null && search.items != null && !search.items.isEmpty();
    }

    /** The caller's name; null without a search, "" when the search named nobody. */
    public static String getName(Search search) {
        if (search == null) return null;
        if (!hasItems(search) || search.items.get(0).getName() == null) return "";
        return search.items.get(0).getName();
    }

    public static String getNumber(Search search) {
        // Returns the first item's raw number, or null when there are no items or the first item
        // has no phones.
        if (!hasItems(search) || search.items.get(0).getPhones().isEmpty()) return null;
        return search.items.get(0).getPhones().get(0).getRawNumber();
    }

    public boolean isUnknownCallerFromServer() {
        return unknownCallerFromServer;
    }

    public boolean isFromContacts() {
        return fromContacts;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getDisplayName(Context context) {
        String name = getName(this);
        // An empty or null name falls back to the raw number, so an unknown caller from the server
        // shows its number.
        return name == null || name.isEmpty() ? getNumber(this) : name;
    }

    @Override
    public String toString() {
        return "Search{name=" + getName(this) + ", number=" + getNumber(this) + ", unknownCallerFromServer=" + unknownCallerFromServer
                + ", fromContacts=" + fromContacts + ", statusCode=" + statusCode + "}";
    }
}
