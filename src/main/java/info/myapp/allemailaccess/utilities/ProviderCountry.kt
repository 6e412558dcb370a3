/*
 * Lists provider countries, with UNDEFINE used for providers that have no set country.
 */
package info.myapp.allemailaccess.utilities

enum class ProviderCountry {
    GERMANY,
    CHINA,
    AUSTRALIA,
    NETHERLANDS,
    CZECH,
    PORTUGAL,
    KOREA,
    UNDEFINE

}
