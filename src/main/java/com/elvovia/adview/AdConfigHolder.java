/*
 * Holds a single SdkSettings.Enabled value in a mutable package-private field.
 */
package com.elvovia.adview;

import com.elvovia.adview.core.model.SdkSettings;

final class AdConfigHolder {
    SdkSettings.Enabled enabled;
}
