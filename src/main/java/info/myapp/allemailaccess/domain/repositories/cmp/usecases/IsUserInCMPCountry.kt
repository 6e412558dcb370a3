/*
 * Declares one parameterless boolean query, get, and nothing else.
 */
package info.myapp.allemailaccess.domain.repositories.cmp.usecases

interface IsUserInCMPCountry{
    fun get():Boolean
}
