/*
 * Empty abstract base class with no members, so subclasses inherit no state or behaviour from it.
 */
package info.myapp.allemailaccess.calendar.ui;

public abstract class CalendarUiBase {

}
