/*
 * Declares no members; the class body is empty.
 */
package info.myapp.allemailaccess;

public class BR {
}
