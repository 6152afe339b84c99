// Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener.
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
