package com.calldorado.lookup

/** Result of a data-partner request: FontColorConstant when it succeeded, MessageDeliveryReport when it failed. */
abstract class InAppRatingController
