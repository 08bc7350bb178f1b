// Stand-in for Firebase Auth's enrolled second factor (firebase-auth is not served): its enrolment time, TOTP info, display name, id and phone number.
package com.google.android.gms.internal.firebase_auth_api;

public final class zzafq {
    private final long timestamp;
    private final Object totpInfo;
    private final String displayName, factorId, phoneNumber;

    public zzafq(long timestamp, Object totpInfo, String displayName, String factorId, String phoneNumber) {
        this.timestamp = timestamp; this.totpInfo = totpInfo; this.displayName = displayName; this.factorId = factorId; this.phoneNumber = phoneNumber;
    }

    public long zza() { return timestamp; }
    public Object zzb() { return totpInfo; }
    public String zzc() { return displayName; }
    public String zzd() { return factorId; }
    public String zze() { return phoneNumber; }
}
