/*
 * Declares an empty public class with no fields or methods.
 */
package com.prinetro.fire233.sdk.browser;

public class GameJsInterface {
}
