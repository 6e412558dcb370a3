package info.myapp.allemailaccess.adapter.emailprovider

/**
 * This Interface is to be implemented by any class whose instances are intended
 * to be displayed in RecyclerView
 */
interface ListItem
