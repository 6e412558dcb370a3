/*
 * Holds one upload throughput test's figures: speeds default to 0.0, numeric fields to -1, and
 * nullable fields to null when they are not set.
 */
package com.welnevo

data class ThroughputUploadTestResult(
    val speed: Double = 0.0,
    val throughputAverage: Double = 0.0,
    val testServer: String? = null,
    val testServerTimestamp: Long = -1,
    val testSize: Long = -1,
    val testStatus: Int = -1,
    val dnsLookupTime: Int = -1,
    val ttfa: Int = -1,
    val awsDiagnostic: String? = null,
    val awsEdgeLocation: String? = null,
    val samplingTimes: List<*>? = null,
    val samplingCumulativeBytes: List<*>? = null,
)
