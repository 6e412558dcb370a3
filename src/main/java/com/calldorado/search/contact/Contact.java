/*
 * An immutable holder of a contact's name and phone number, both fixed at construction.
 */
package com.calldorado.search.contact;

public class Contact {
    private final String name;
    private final String number;

    public Contact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
