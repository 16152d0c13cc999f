/*
 * Empty class; AdSdk.initialize stores one instance in AdDependencies.options.
 */
package com.elvovia.adview;

final class AdOptions {
}
