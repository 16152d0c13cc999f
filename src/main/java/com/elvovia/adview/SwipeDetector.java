/*
 * Declares an empty Callback interface inside a holder class that has no other members.
 */
package com.elvovia.adview;

final class SwipeDetector {
    interface Callback {
    }
}
