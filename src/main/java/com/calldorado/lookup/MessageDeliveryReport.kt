/*
 * The failed kind of InAppRatingController result, holding the reason as plain text.
 */
package com.calldorado.lookup

class MessageDeliveryReport(val reason: String) : InAppRatingController()
