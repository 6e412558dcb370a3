/*
 * Maps each additional consent provider to its fixed consent id string.
 */
package info.myapp.allemailaccess.domain.repositories.cmp

enum class AdditionalConsentProvider(val consentId: String) {
    AppLovin("1301"),
    FaceBook("89");
}
