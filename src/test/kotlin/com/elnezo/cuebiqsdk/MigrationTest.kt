/*
 * Checks Migration.standard.migrateIfNeeded, which converts values found under the SDK's old
 * preference keys, including Gson-encoded V1 parts, into the stored SDKStatus. The first test
 * writes a full set of old values and checks every migrated field. It also checks that the old
 * keys are removed, that the migration version is recorded, and that a second run does not report
 * Success. The second test shows that a Boolean compliance flag and unchecked coverage map to
 * different results.
 */
package com.elnezo.cuebiqsdk

import android.util.Base64
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus
import com.elnezo.cuebiqsdk.models.flush.FlushState
import com.elnezo.cuebiqsdk.parsing.ElnezoGsonParser
import com.elnezo.cuebiqsdk.usecase.init.migration.Migration
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.FlushStateRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.GAIDRawV1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigrationTest {
    @Before
    fun setUp() {
        freshSdk()
    }

    /**
     * Encodes a V1 value with the raw Gson parser, the same form the old keys hold.
     */
    private fun <T> gson(value: T, type: Class<T>) = ElnezoGsonParser.forRaw.fromObjectToJson(value, type).success()!!

    @Test
    fun oldPreferencesAndGsonV1PartsBecomeTheJacksonStatusOnce() {
        // The old request list sits in the obscured prefs as Base64 without line wraps; here it is
        // "[1]".
        currentContextual.obscuredSharedPreference().edit()
            .putString("beaudience_requests", Base64.encodeToString("[1]".toByteArray(), Base64.NO_WRAP)).commit()
        currentContextual.sharedPreference().edit()
            .putInt("q_gdpr_compliance_flow_already_run", 0)
            .putString("bea_coverage_status", "CHECKED")
            .putInt("q_is_gdpr_country", 1)
            .putBoolean("collection_enabled_from_publisher", false)
            .putString("elnezo_gaid", gson(GAIDRawV1.Unavailable, GAIDRawV1::class.java))
            .putString("elnezo_flush_state", gson(FlushStateRawV1.Ended, FlushStateRawV1::class.java))
            .commit()

        // A Success result means the migration ran on this data.
        assertTrue(Migration.standard.migrateIfNeeded() is com.elnezo.cuebiqsdk.kotlinfeat.QTry.Success)

        val migrated = status()
        assertEquals(RegulationStatus.AnswerType.Denied,
            (migrated.consent.regulationConsent.regulationStatus as RegulationStatus.Answered).answerType)
        assertEquals(Coverage.Open(PrivacyApplicability.Applicable), migrated.consent.coverage)
        assertEquals(GAID.Unavailable, migrated.consent.gaid)
        assertEquals(FlushState.Ended, migrated.flushState)
        assertFalse(migrated.collectionStatus.isCollectionEnabled)
        // The stored status records Migration.MIGRATION_VERSION.
        assertEquals(Migration.MIGRATION_VERSION, migrated.settings.appSettings.migrationVersion)
        // Migrated keys are removed from both prefs files.
        assertFalse(currentContextual.obscuredSharedPreference().contains("beaudience_requests"))
        assertFalse(currentContextual.sharedPreference().contains("elnezo_gaid"))

        // A second run must not return Success, because the first run has already migrated.
        assertFalse(Migration.standard.migrateIfNeeded() is com.elnezo.cuebiqsdk.kotlinfeat.QTry.Success)
    }

    @Test
    fun booleanComplianceFlagMeansGrantedAndUncheckedCoverageStaysClosed() {
        currentContextual.sharedPreference().edit()
            .putBoolean("q_gdpr_compliance_flow_already_run", true)
            .putString("bea_coverage_status", "NOT_CHECKED")
            .putInt("q_is_gdpr_country", 0)
            .commit()
        Migration.standard.migrateIfNeeded()
        val migrated = status()
        assertEquals(RegulationStatus.AnswerType.Granted,
            (migrated.consent.regulationConsent.regulationStatus as RegulationStatus.Answered).answerType)
        assertTrue(migrated.consent.coverage is Coverage.Closed)
        // collection_enabled_from_publisher is not written here, so collection stays enabled.
        assertTrue(migrated.collectionStatus.isCollectionEnabled)
    }
}
