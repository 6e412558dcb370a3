/*
 * InAppRatingController subclass holding two private integers and adding no behaviour of its own.
 */
package com.calldorado.lookup

class FontColorConstant(private val failSentRetryCounter: Int, private val multimediaIdentifier: Int) : InAppRatingController()
