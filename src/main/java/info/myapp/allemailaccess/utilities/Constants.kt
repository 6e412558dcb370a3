/*
 * Declares an empty singleton object named Constants that has no members.
 */
package info.myapp.allemailaccess.utilities

object Constants
