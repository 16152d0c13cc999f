/*
 * Declares an empty callback interface with no methods to implement.
 */
package com.elvovia.a.a.callback;

public interface LoadCallback {
}
