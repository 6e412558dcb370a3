/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.calldorado.optin.pages;

abstract public class PageLayout {
}
