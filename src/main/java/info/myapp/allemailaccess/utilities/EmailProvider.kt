/*
 * Holds one email provider's display data: ids, texts, url, icon resource and country, which is
 * UNDEFINE by default.
 */
package info.myapp.allemailaccess.utilities

import androidx.annotation.DrawableRes

data class EmailProvider(
    val id: Int,
    val title: String,
    val subtitle: String,
    val url: String,
    @DrawableRes val icon: Int,
    val providerCountry: ProviderCountry = ProviderCountry.UNDEFINE,
)
