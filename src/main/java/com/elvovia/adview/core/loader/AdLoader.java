/*
 * An empty final class with no fields or methods; it holds no state.
 */
package com.elvovia.adview.core.loader;

public final class AdLoader {
}
