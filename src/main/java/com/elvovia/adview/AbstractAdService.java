/*
 * Empty abstract base type that AdSdk extends; it declares no members.
 */
package com.elvovia.adview;

public abstract class AbstractAdService {
}
