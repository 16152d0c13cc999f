// Stand-in for Google Mobile Ads' MediationAdRequest: the host's request, handed to the adapter.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
