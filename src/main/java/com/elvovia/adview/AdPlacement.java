/*
 * Empty class; AdSdk.initialize stores one instance in AdDependencies.placement.
 */
package com.elvovia.adview;

final class AdPlacement {
}
