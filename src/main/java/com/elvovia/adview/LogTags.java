/*
 * Holds one private log tag constant and nothing else.
 */
package com.elvovia.adview;

class LogTags {
    private static final String logTag = "com.elvovia.a.y";
}
