/*
 * Declares an empty abstract base type with no members or behavior of its own.
 */
package info.myapp.allemailaccess.calendar.alarmManager;

public abstract class AlarmManagerBase {
}
