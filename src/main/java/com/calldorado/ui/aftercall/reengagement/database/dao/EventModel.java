/*
 * An immutable record of one event, with public final fields. The date is held as a String, and
 * DATE_FORMAT gives the yyyy-MM-dd HH:mm:ss pattern for writing and parsing it.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** One event of the call history that the aftercall's re-engagement reads. */
public class EventModel {
    /**
     * Locale.US keeps the digits and separators the same whatever the device's locale.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Each enum has a single value; EventRepository stores its name(), such as UNKNOWN or
     * PHONECALL.
     */
    public enum Category { UNKNOWN }

    public enum Source { PHONECALL }

    public final Category category;
    public final boolean missed;
    public final boolean completed;
    public final boolean outgoing;
    public final Source source;
    public final String date;
    public final String name;
    public final String phoneNumber;

    public EventModel(Category category, boolean missed, boolean completed, boolean outgoing, Source source,
                      String date, String name, String phoneNumber) {
        this.category = category;
        this.missed = missed;
        this.completed = completed;
        this.outgoing = outgoing;
        this.source = source;
        this.date = date;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }
}
