/*
 * Immutable record of a named property: its origin, three timestamps, a time to live, a timeout
 * and optional trigger values. Each with method returns a new instance built through the
 * constructor, so every copy passes the same checks.
 */
package app.analytics;

public final class ConditionalProperty {
  public final String name;
  public final String origin;
  public final long creationTimestamp;
  public final long activeTimestamp;
  public final long triggerTimestamp;
  public final long timeToLive;
  public final long timeout;
  public final Long triggerEventName;
  public final Long expiredTimestamp;
  public final Long triggerTimeout;
  public final Boolean active;

  /**
   * name and origin must be non-null. The creation, active and trigger timestamps and the timeout
   * must be at least 0, while timeToLive and the boxed fields are not checked.
   */
  public ConditionalProperty(String name, String origin, long creationTimestamp, long activeTimestamp, long triggerTimestamp, long timeToLive, long timeout, Long triggerEventName, Long expiredTimestamp, Long triggerTimeout, Boolean active) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(name);
    com.google.android.gms.common.internal.Preconditions.checkNotNull(origin);
    com.google.android.gms.common.internal.Preconditions.checkArgument(creationTimestamp >= 0L);
    com.google.android.gms.common.internal.Preconditions.checkArgument(activeTimestamp >= 0L);
    com.google.android.gms.common.internal.Preconditions.checkArgument(triggerTimestamp >= 0L);
    com.google.android.gms.common.internal.Preconditions.checkArgument(timeout >= 0L);
    this.name = name;
    this.origin = origin;
    this.creationTimestamp = creationTimestamp;
    this.activeTimestamp = activeTimestamp;
    this.triggerTimestamp = triggerTimestamp;
    this.timeToLive = timeToLive;
    this.timeout = timeout;
    this.triggerEventName = triggerEventName;
    this.expiredTimestamp = expiredTimestamp;
    this.triggerTimeout = triggerTimeout;
    this.active = active;
  }

  /**
   * This replaces only the last three fields. Passing Boolean.FALSE stores null in active, while
   * TRUE and null are kept as they are.
   */
  public final ConditionalProperty withTriggerData(Long expiredTimestamp, Long triggerTimeout, Boolean active) {
    // A false flag is stored as null.
    if (active != null){
      if (!active)
        active = null;
    }

    return new ConditionalProperty(this.name, this.origin, this.creationTimestamp, this.activeTimestamp, this.triggerTimestamp, this.timeToLive, this.timeout, this.triggerEventName, expiredTimestamp, triggerTimeout, active);
  }

  /**
   * This copies every field except timeToLive, which has no range check, so a negative value is
   * accepted.
   */
  public final ConditionalProperty withTimeToLive(long timeToLive) {
    return new ConditionalProperty(this.name, this.origin, this.creationTimestamp, this.activeTimestamp, this.triggerTimestamp, timeToLive, this.timeout, this.triggerEventName, this.expiredTimestamp, this.triggerTimeout, this.active);
  }

  /**
   * The second argument is a primitive long boxed into triggerEventName. A negative timeout makes
   * the constructor reject the copy.
   */
  public final ConditionalProperty withTimeout(long timeout, long triggerEventName) {
    return new ConditionalProperty(this.name, this.origin, this.creationTimestamp, this.activeTimestamp, this.triggerTimestamp, this.timeToLive, timeout, triggerEventName, this.expiredTimestamp, this.triggerTimeout, this.active);
  }
}
