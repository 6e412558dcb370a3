/*
 * Lazily built set of the currency codes the platform knows.
 */
package currency

import java.util.Currency

/** ISO 4217 codes that the platform knows. */
object ValidCurrencies {
    /**
     * The set is built on the first access and reused afterwards, with thread-safe initialisation
     * by default.
     */
    val codes: Set<String> by lazy { Currency.getAvailableCurrencies().map { it.currencyCode }.toSet() }
}
