/*
 * Holds the per-app measurement state for one app id as public mutable fields, plus a dirty flag
 * that records whether a setter has changed a value since the flag was last cleared. The owning
 * MeasurementContext supplies the scheduler whose checkOnWorkerThread guard runs in the
 * constructor and in the accessors, so the record is meant to be read and written on that worker
 * thread. Setters compare the old and new value and OR the result into dirty. A caller can
 * therefore set many fields, read getDirty to learn whether anything changed, and then call
 * clearDirty. A few setters turn empty strings into null, setBundleEvents keeps its own copy of
 * the list, and nextBundleIndex advances a counter that wraps to zero.
 */
package app.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Has no locking of its own; the worker-thread checks on the scheduler are what confine access to
 * one thread.
 */
public final class AppRecord {
    public final MeasurementContext owner;
    public final String appId;
    /**
     * Sticky change flag: setters only OR true into it, so once set it stays true until
     * clearDirty. The fields are public, so assigning one directly bypasses this flag.
     */
    public                     boolean dirty;
    public                     String  appName;
    public                     String  gmpAppId;
    public                     String  appVersion;
    public                     long    firstOpenTime;
    public                     long    lastLaunchTime;
    public                     String  osVersion;
    public                     boolean consentGranted;
    public                     long    eventCount;
    public                     long    creationTime;
    public                     long    startTime;
    public                     String  deviceId;
    public                     long    uploadTime;
    public                     long    installTime;
    public                     String  userAgent;
    public                     String  packageName;
    /**
     * Raw List; setBundleEvents stores its own ArrayList copy of the caller's list here, or null.
     */
    public                     List    bundleEvents;
    public                     long    totalEventCount;
    public                     String  installReferrer;
    public                     String  adId;
    /**
     * setBundleIndex rejects negative values, and nextBundleIndex wraps to 0 once the next value
     * would pass 2147483647.
     */
    public                     long    bundleIndex;
    public long lastUpdateTime;
    public long sessionCount;
    public long sessionStartTime;
    /**
     * Boxed so that null (unset) is distinct from an explicit true or false; setOptOut treats null
     * and FALSE as different values.
     */
    public Boolean optOut;
    public long sessionEndTime;
    public long    lastActivityTime;
    public long    backupTime;
    public boolean measurementEnabled;
    public long    lastBundleTime;

    /**
     * Both arguments are validated before assignment, so a null owner or a null or empty appId
     * fails here; the thread check runs last, after the fields are set.
     */
    public AppRecord(MeasurementContext owner, String appId) {
        Preconditions.checkNotNull(owner);
        Preconditions.checkNotEmpty(appId);
        this.owner = owner;
        this.appId = appId;
        this.owner.getScheduler().checkOnWorkerThread();
    }

    /**
     * Typical long setter: dirty turns true only when the value differs. With uploadTime at 100,
     * setUploadTime(100) leaves dirty as it was, while setUploadTime(101) sets it.
     */
    public final void setUploadTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.uploadTime != j;
        this.uploadTime = j;
    }

    public final Boolean getOptOut() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.optOut;
    }

    public final long getBundleIndex() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.bundleIndex;
    }

    public final long getLastBundleTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.lastBundleTime;
    }

    public final long getSessionStartTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.sessionStartTime;
    }

    public final String getInstallReferrer() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.installReferrer;
    }

    public final String getGmpAppId() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.gmpAppId;
    }

    public final String getOsVersion() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.osVersion;
    }

    /**
     * Compares through ValueComparator.areEqual and, unlike setAdId, does not turn empty strings
     * into null, so "" is stored as given.
     */
    public final void setDeviceId(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= !ValueComparator.areEqual(this.deviceId, str);
        this.deviceId = str;
    }

    public final void setLastUpdateTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.lastUpdateTime != j;
        this.lastUpdateTime = j;
    }

    /**
     * Empty or null input becomes null before the comparison. So setAdId("") when adId is already
     * null leaves dirty unchanged, and clearing a set ID with "" stores null rather than an empty
     * string.
     */
    public final void setAdId(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        if (true == TextUtils.isEmpty(str)) {
            str = null;
        }
        this.dirty |= !ValueComparator.areEqual(this.adId, str);
        this.adId = str;
    }

    public final long getLastUpdateTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.lastUpdateTime;
    }

    public final void setGmpAppId(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= !ValueComparator.areEqual(this.gmpAppId, str);
        this.gmpAppId = str;
    }

    public final String getAppVersion() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.appVersion;
    }

    public final boolean getMeasurementEnabled() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.measurementEnabled;
    }

    /**
     * The argument check runs before the thread check, so a negative index throws before any state
     * is read or changed.
     */
    public final void setBundleIndex(long j) {
        Preconditions.checkArgument(j >= 0);
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.bundleIndex != j;
        this.bundleIndex = j;
    }

    public final String getPackageName() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.packageName;
    }

    /**
     * Same empty-to-null normalization as setAdId, so "" and null are stored identically.
     */
    public final void setPackageName(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        if (true == TextUtils.isEmpty(str)) {
            str = null;
        }
        this.dirty |= !ValueComparator.areEqual(this.packageName, str);
        this.packageName = str;
    }

    public final long getTotalEventCount() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.totalEventCount;
    }

    public final void setFirstOpenTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.firstOpenTime != j;
        this.firstOpenTime = j;
    }

    /**
     * Also turns empty into null, so getOsVersion never returns an empty string set through this
     * method.
     */
    public final void setOsVersion(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        if (true == TextUtils.isEmpty(str)) {
            str = null;
        }
        this.dirty |= !ValueComparator.areEqual(this.osVersion, str);
        this.osVersion = str;
    }

    public final void setInstallTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.installTime != j;
        this.installTime = j;
    }

    /**
     * Example: optOut null and bool Boolean.FALSE make the comparison false, so dirty is set; both
     * null leave dirty unchanged.
     */
    public final void setOptOut(Boolean bool) {
        this.owner.getScheduler().checkOnWorkerThread();
        String[] names = ValueComparator.NAMES;
        // Null-safe comparison of the old and new value
        this.dirty |= !(this.optOut == null && bool == null ? true : this.optOut == null ? false : this.optOut.equals(bool));
        this.optOut = bool;
    }

    public final void setSessionStartTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.sessionStartTime != j;
        this.sessionStartTime = j;
    }

    /**
     * Read-and-clear: returns the stored referrer and resets the field to null through
     * setInstallReferrer, so the change is tracked by dirty; a second call returns null.
     */
    public final String takeInstallReferrer() {
        this.owner.getScheduler().checkOnWorkerThread();
        String str = this.installReferrer;
        setInstallReferrer(null);
        return str;
    }

    public final void setCreationTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.creationTime != j;
        this.creationTime = j;
    }

    public final long getBackupTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.backupTime;
    }

    public final void setLastBundleTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.lastBundleTime != j;
        this.lastBundleTime = j;
    }

    public final boolean getConsentGranted() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.consentGranted;
    }

    public final void setLastLaunchTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.lastLaunchTime != j;
        this.lastLaunchTime = j;
    }

    public final String getAppId() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.appId;
    }

    public final void setStartTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.startTime != j;
        this.startTime = j;
    }

    /**
     * Reports whether any setter or nextBundleIndex changed a value since the last clearDirty.
     */
    public final boolean getDirty() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.dirty;
    }

    public final String getDeviceId() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.deviceId;
    }

    public final long getUploadTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.uploadTime;
    }

    public final long getInstallTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.installTime;
    }

    public final void setUserAgent(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= !ValueComparator.areEqual(this.userAgent, str);
        this.userAgent = str;
    }

    /**
     * Returns early when both lists are null or are equal by List.equals, leaving dirty and the
     * stored list untouched; any other case marks dirty unconditionally.
     */
    public final void setBundleEvents(List list) {
        this.owner.getScheduler().checkOnWorkerThread();
        List current = this.bundleEvents;
        String[] names = ValueComparator.NAMES;
        if (current == null && list == null || current != null && current.equals(list)) {
            return;
        }
        this.dirty = true;
        // Copying detaches the record from later changes the caller makes to its own list.
        this.bundleEvents = list != null ? new ArrayList(list) : null;
    }

    public final void setTotalEventCount(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.totalEventCount != j;
        this.totalEventCount = j;
    }

    public final long getCreationTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.creationTime;
    }

    public final long getLastLaunchTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.lastLaunchTime;
    }

    public final long getFirstOpenTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.firstOpenTime;
    }

    public final void setBackupTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.backupTime != j;
        this.backupTime = j;
    }

    public final void setConsentGranted(boolean z) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.consentGranted != z;
        this.consentGranted = z;
    }

    public final void setMeasurementEnabled(boolean z) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.measurementEnabled != z;
        this.measurementEnabled = z;
    }

    /**
     * Returns the stored copy itself, so changes a caller makes to the returned list alter the
     * record without setting dirty.
     */
    public final List getBundleEvents() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.bundleEvents;
    }

    public final void setEventCount(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.eventCount != j;
        this.eventCount = j;
    }

    public final void setAppName(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= !ValueComparator.areEqual(this.appName, str);
        this.appName = str;
    }

    public final String getAppName() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.appName;
    }

    public final void setSessionEndTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.sessionEndTime != j;
        this.sessionEndTime = j;
    }

    public final String getUserAgent() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.userAgent;
    }

    public final String getAdId() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.adId;
    }

    public final long getEventCount() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.eventCount;
    }

    public final long getLastActivityTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.lastActivityTime;
    }

    /**
     * The only method here that sets dirty back to false.
     */
    public final void clearDirty() {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty = false;
    }

    public final void setInstallReferrer(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= !ValueComparator.areEqual(this.installReferrer, str);
        this.installReferrer = str;
    }

    /**
     * Marks dirty even when the index wraps. Example: bundleIndex 2147483647 gives j 2147483648,
     * which is over the limit, so a warning is logged and 0 is stored; bundleIndex 5 simply
     * becomes 6.
     */
    public final void nextBundleIndex() {
        this.owner.getScheduler().checkOnWorkerThread();
        long j = this.bundleIndex + 1;
        // Wraps back to zero once the index leaves the int range
        if (j > 2147483647L) {
            // The appId passes through LogFormatter.formatId before it reaches the warning log.
            this.owner.getLogger().warning().log("Bundle index overflow. appId", LogFormatter.formatId(this.appId));
            j = 0;
        }
        this.dirty = true;
        this.bundleIndex = j;
    }

    public final void setSessionCount(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.sessionCount != j;
        this.sessionCount = j;
    }

    public final long getSessionEndTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.sessionEndTime;
    }

    public final void setLastActivityTime(long j) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= this.lastActivityTime != j;
        this.lastActivityTime = j;
    }

    public final void setAppVersion(String str) {
        this.owner.getScheduler().checkOnWorkerThread();
        this.dirty |= !ValueComparator.areEqual(this.appVersion, str);
        this.appVersion = str;
    }

    public final long getSessionCount() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.sessionCount;
    }

    public final long getStartTime() {
        this.owner.getScheduler().checkOnWorkerThread();
        return this.startTime;
    }
}
