/*
 * Checks that ConnectionInfoJsonMapper keeps a ConnectionInfo intact through toJson and fromJson,
 * both with every field set and with only the id set.
 */
package com.welnevo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConnectionInfoJsonMapperTest {
    private val mapper = ConnectionInfoJsonMapper()

    @Test
    fun fullInfoSurvivesTheRoundTrip() {
        val info = ConnectionInfo(
            "c1", 1, 13, 100L, 200L, CellTower(42, 7, "240", "01"), "aa:bb", true,
            LocationCoreResult(59.3, 18.0, 5f, 300L), 2, 400L,
        )
        // Equality compares every field, so any field lost or changed in the round trip fails this
        // check.
        assertEquals(info, mapper.fromJson(mapper.toJson(info)))
    }

    @Test
    fun absentFieldsAreLeftOutAndReadBackAsNull() {
        val json = mapper.toJson(ConnectionInfo("c2"))
        // Unset fields are left out of the JSON rather than written as null.
        assertFalse(json.has("device_connection_cell_tower"))
        assertEquals(ConnectionInfo("c2"), mapper.fromJson(json))
    }
}
