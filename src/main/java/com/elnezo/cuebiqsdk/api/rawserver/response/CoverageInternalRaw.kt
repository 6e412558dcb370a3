package com.elnezo.cuebiqsdk.api.rawserver.response

/**
 * All fields are nullable so a partial payload still parses; fromRawToModel decides which ones are
 * required.
 */
internal data class CoverageInternalRaw(
        // delay used when the country is closed
        val d: Int?,
        val gdprcountry: Boolean?,
        val countryOpen: Boolean?
)
