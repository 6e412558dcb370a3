package info.myapp.allemailaccess.presentation.base.ui

/**
 * Marks the rows of the template list.
 */
interface ListItemTemp
