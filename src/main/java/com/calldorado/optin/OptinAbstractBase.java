/*
 * Empty abstract class with no fields or methods; subclasses inherit nothing.
 */
package com.calldorado.optin;

public abstract class OptinAbstractBase {}
