/*
 * Mutable holder for a single boolean flag, with no behavior.
 */
package com.elvovia.adview;

final class AdFlags {
    boolean flag;
}
