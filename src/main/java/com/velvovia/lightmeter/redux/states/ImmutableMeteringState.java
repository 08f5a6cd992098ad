package com.velvovia.lightmeter.redux.states;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable MeteringState. Each with* method returns this when the value is unchanged; otherwise
 * it returns a full copy with one field replaced.
 */
@SuppressWarnings({"all"})
public final class ImmutableMeteringState extends MeteringState {
  private final float lux;
  private final float aperture;
  private final int iso;
  private final int shutter;
  private final boolean shutterFractions;
  private final boolean meterForShutter;
  private final boolean meteringInRange;
  private final boolean useLightSensor;

  // Private, so instances come only from the builder, the with* methods or copyOf. No field is
  // range-checked.
  private ImmutableMeteringState(
      float lux,
      float aperture,
      int iso,
      int shutter,
      boolean shutterFractions,
      boolean meterForShutter,
      boolean meteringInRange,
      boolean useLightSensor) {
    this.lux = lux;
    this.aperture = aperture;
    this.iso = iso;
    this.shutter = shutter;
    this.shutterFractions = shutterFractions;
    this.meterForShutter = meterForShutter;
    this.meteringInRange = meteringInRange;
    this.useLightSensor = useLightSensor;
  }

  /**
   * @return The value of the {@code lux} attribute
   */
  @Override
  public float lux() {
    return lux;
  }

  /**
   * @return The value of the {@code aperture} attribute
   */
  @Override
  public float aperture() {
    return aperture;
  }

  /**
   * @return The value of the {@code iso} attribute
   */
  @Override
  public int iso() {
    return iso;
  }

  /**
   * @return The value of the {@code shutter} attribute
   */
  @Override
  public int shutter() {
    return shutter;
  }

  /**
   * @return The value of the {@code shutterFractions} attribute
   */
  @Override
  public boolean shutterFractions() {
    return shutterFractions;
  }

  /**
   * @return The value of the {@code meterForShutter} attribute
   */
  @Override
  public boolean meterForShutter() {
    return meterForShutter;
  }

  /**
   * @return The value of the {@code meteringInRange} attribute
   */
  @Override
  public boolean meteringInRange() {
    return meteringInRange;
  }

  /**
   * @return The value of the {@code useLightSensor} attribute
   */
  @Override
  public boolean useLightSensor() {
    return useLightSensor;
  }

  /**
   * Copy the current immutable object with a new value for {@link #lux() lux}.
   * @param value A new value for lux
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withLux(float value) {
    // Comparing bit patterns makes NaN match NaN and makes 0.0f differ from -0.0f. So
    // withLux(-0.0f) on a lux of 0.0f returns a new copy.
    if (Float.floatToIntBits(this.lux) == Float.floatToIntBits(value)) return this;
    return new ImmutableMeteringState(value, this.aperture, this.iso, this.shutter, this.shutterFractions, this.meterForShutter, this.meteringInRange, this.useLightSensor);
  }

  /**
   * Copy the current immutable object with a new value for {@link #aperture() aperture}.
   * @param value A new value for aperture
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withAperture(float value) {
    // Same bit-pattern comparison as withLux, so NaN returns this and a sign change of zero makes
    // a copy.
    if (Float.floatToIntBits(this.aperture) == Float.floatToIntBits(value)) return this;
    return new ImmutableMeteringState(this.lux, value, this.iso, this.shutter, this.shutterFractions, this.meterForShutter, this.meteringInRange, this.useLightSensor);
  }

  /**
   * Copy the current immutable object with a new value for {@link #iso() iso}.
   * @param value A new value for iso
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withIso(int value) {
    if (this.iso == value) return this;
    return new ImmutableMeteringState(this.lux, this.aperture, value, this.shutter, this.shutterFractions, this.meterForShutter, this.meteringInRange, this.useLightSensor);
  }

  /**
   * Copy the current immutable object with a new value for {@link #shutter() shutter}.
   * @param value A new value for shutter
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withShutter(int value) {
    if (this.shutter == value) return this;
    return new ImmutableMeteringState(this.lux, this.aperture, this.iso, value, this.shutterFractions, this.meterForShutter, this.meteringInRange, this.useLightSensor);
  }

  /**
   * Copy the current immutable object with a new value for {@link #shutterFractions() shutterFractions}.
   * @param value A new value for shutterFractions
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withShutterFractions(boolean value) {
    if (this.shutterFractions == value) return this;
    return new ImmutableMeteringState(this.lux, this.aperture, this.iso, this.shutter, value, this.meterForShutter, this.meteringInRange, this.useLightSensor);
  }

  /**
   * Copy the current immutable object with a new value for {@link #meterForShutter() meterForShutter}.
   * @param value A new value for meterForShutter
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withMeterForShutter(boolean value) {
    if (this.meterForShutter == value) return this;
    return new ImmutableMeteringState(this.lux, this.aperture, this.iso, this.shutter, this.shutterFractions, value, this.meteringInRange, this.useLightSensor);
  }

  /**
   * Copy the current immutable object with a new value for {@link #meteringInRange() meteringInRange}.
   * @param value A new value for meteringInRange
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withMeteringInRange(boolean value) {
    if (this.meteringInRange == value) return this;
    return new ImmutableMeteringState(this.lux, this.aperture, this.iso, this.shutter, this.shutterFractions, this.meterForShutter, value, this.useLightSensor);
  }

  /**
   * Copy the current immutable object with a new value for {@link #useLightSensor() useLightSensor}.
   * @param value A new value for useLightSensor
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableMeteringState withUseLightSensor(boolean value) {
    if (this.useLightSensor == value) return this;
    return new ImmutableMeteringState(this.lux, this.aperture, this.iso, this.shutter, this.shutterFractions, this.meterForShutter, this.meteringInRange, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMeteringState} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(Object another) {
    // Equality matches hashCode: floats compare by bit pattern, so two states holding NaN are
    // equal, and 0.0f and -0.0f are not.
    if (this == another) return true;
    return another instanceof ImmutableMeteringState
        && equalTo((ImmutableMeteringState) another);
  }

  private boolean equalTo(ImmutableMeteringState another) {
    return Float.floatToIntBits(lux) == Float.floatToIntBits(another.lux)
        && Float.floatToIntBits(aperture) == Float.floatToIntBits(another.aperture)
        && iso == another.iso
        && shutter == another.shutter
        && shutterFractions == another.shutterFractions
        && meterForShutter == another.meterForShutter
        && meteringInRange == another.meteringInRange
        && useLightSensor == another.useLightSensor;
  }

  /**
   * Computes a hash code from attributes: {@code lux}, {@code aperture}, {@code iso}, {@code shutter}, {@code shutterFractions}, {@code meterForShutter}, {@code meteringInRange}, {@code useLightSensor}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step is h * 17 + field and wraps silently on int overflow. For example, with lux 0.0f
    // the first step gives 31 * 17 + 0 = 527.
    int h = 31;
    h = h * 17 + Float.floatToIntBits(lux);
    h = h * 17 + Float.floatToIntBits(aperture);
    h = h * 17 + iso;
    h = h * 17 + shutter;
    // 1231 and 1237 are the values Boolean.hashCode() uses for true and false.
    h = h * 17 + (shutterFractions ? 1231 : 1237);
    h = h * 17 + (meterForShutter ? 1231 : 1237);
    h = h * 17 + (meteringInRange ? 1231 : 1237);
    h = h * 17 + (useLightSensor ? 1231 : 1237);
    return h;
  }

  /**
   * Prints the immutable value {@code MeteringState} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Prints the abstract type name, not ImmutableMeteringState.
    return "MeteringState{"
        + "lux=" + lux
        + ", aperture=" + aperture
        + ", iso=" + iso
        + ", shutter=" + shutter
        + ", shutterFractions=" + shutterFractions
        + ", meterForShutter=" + meterForShutter
        + ", meteringInRange=" + meteringInRange
        + ", useLightSensor=" + useLightSensor
        + "}";
  }

  /**
   * Creates an immutable copy of a {@link MeteringState} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable MeteringState instance
   */
  public static ImmutableMeteringState copyOf(MeteringState instance) {
    // An already immutable instance is returned as is, not copied. A null instance reaches from()
    // and throws NullPointerException with message "instance".
    if (instance instanceof ImmutableMeteringState) {
      return (ImmutableMeteringState) instance;
    }
    return ImmutableMeteringState.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMeteringState ImmutableMeteringState}.
   * @return A new ImmutableMeteringState builder
   */
  public static ImmutableMeteringState.Builder builder() {
    return new ImmutableMeteringState.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableMeteringState ImmutableMeteringState}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  public static final class Builder {
    /**
     * Each attribute owns one bit. initBits starts with all eight set, each setter clears its own
     * bit, and build() requires every bit cleared.
     */
    private static final long INIT_BIT_LUX = 0x1L;
    private static final long INIT_BIT_APERTURE = 0x2L;
    private static final long INIT_BIT_ISO = 0x4L;
    private static final long INIT_BIT_SHUTTER = 0x8L;
    private static final long INIT_BIT_SHUTTER_FRACTIONS = 0x10L;
    private static final long INIT_BIT_METER_FOR_SHUTTER = 0x20L;
    private static final long INIT_BIT_METERING_IN_RANGE = 0x40L;
    private static final long INIT_BIT_USE_LIGHT_SENSOR = 0x80L;
    /**
     * 0xff is 0x1 through 0x80 combined, one bit for each of the eight attributes.
     */
    private long initBits = 0xffL;

    private float lux;
    private float aperture;
    private int iso;
    private int shutter;
    private boolean shutterFractions;
    private boolean meterForShutter;
    private boolean meteringInRange;
    private boolean useLightSensor;

    /**
     * Private; obtain builders through builder().
     */
    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code MeteringState} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder from(MeteringState instance) {
      // from() sets all eight attributes, so a builder started with it can always build. Later
      // setter calls override the copied values.
      ImmutableMeteringState.requireNonNull(instance, "instance");
      lux(instance.lux());
      aperture(instance.aperture());
      iso(instance.iso());
      shutter(instance.shutter());
      shutterFractions(instance.shutterFractions());
      meterForShutter(instance.meterForShutter());
      meteringInRange(instance.meteringInRange());
      useLightSensor(instance.useLightSensor());
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#lux() lux} attribute.
     * @param lux The value for lux 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder lux(float lux) {
      this.lux = lux;
      // Clearing a bit twice has no further effect; calling a setter again keeps only the last
      // value.
      initBits &= ~INIT_BIT_LUX;
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#aperture() aperture} attribute.
     * @param aperture The value for aperture 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder aperture(float aperture) {
      this.aperture = aperture;
      initBits &= ~INIT_BIT_APERTURE;
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#iso() iso} attribute.
     * @param iso The value for iso 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder iso(int iso) {
      this.iso = iso;
      initBits &= ~INIT_BIT_ISO;
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#shutter() shutter} attribute.
     * @param shutter The value for shutter 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder shutter(int shutter) {
      this.shutter = shutter;
      initBits &= ~INIT_BIT_SHUTTER;
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#shutterFractions() shutterFractions} attribute.
     * @param shutterFractions The value for shutterFractions 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder shutterFractions(boolean shutterFractions) {
      this.shutterFractions = shutterFractions;
      initBits &= ~INIT_BIT_SHUTTER_FRACTIONS;
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#meterForShutter() meterForShutter} attribute.
     * @param meterForShutter The value for meterForShutter 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder meterForShutter(boolean meterForShutter) {
      this.meterForShutter = meterForShutter;
      initBits &= ~INIT_BIT_METER_FOR_SHUTTER;
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#meteringInRange() meteringInRange} attribute.
     * @param meteringInRange The value for meteringInRange 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder meteringInRange(boolean meteringInRange) {
      this.meteringInRange = meteringInRange;
      initBits &= ~INIT_BIT_METERING_IN_RANGE;
      return this;
    }

    /**
     * Initializes the value for the {@link MeteringState#useLightSensor() useLightSensor} attribute.
     * @param useLightSensor The value for useLightSensor 
     * @return {@code this} builder for use in a chained invocation
     */
    public final Builder useLightSensor(boolean useLightSensor) {
      this.useLightSensor = useLightSensor;
      initBits &= ~INIT_BIT_USE_LIGHT_SENSOR;
      return this;
    }

    /**
     * Builds a new {@link ImmutableMeteringState ImmutableMeteringState}.
     * @return An immutable instance of MeteringState
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMeteringState build() {
      // An attribute that was never set throws here instead of silently taking Java's default of 0
      // or false.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableMeteringState(
          lux,
          aperture,
          iso,
          shutter,
          shutterFractions,
          meterForShutter,
          meteringInRange,
          useLightSensor);
    }

    /**
     * Lists missing attributes in declaration order. For example, initBits 0x5 yields [lux, iso].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<String>();
      if ((initBits & INIT_BIT_LUX) != 0) attributes.add("lux");
      if ((initBits & INIT_BIT_APERTURE) != 0) attributes.add("aperture");
      if ((initBits & INIT_BIT_ISO) != 0) attributes.add("iso");
      if ((initBits & INIT_BIT_SHUTTER) != 0) attributes.add("shutter");
      if ((initBits & INIT_BIT_SHUTTER_FRACTIONS) != 0) attributes.add("shutterFractions");
      if ((initBits & INIT_BIT_METER_FOR_SHUTTER) != 0) attributes.add("meterForShutter");
      if ((initBits & INIT_BIT_METERING_IN_RANGE) != 0) attributes.add("meteringInRange");
      if ((initBits & INIT_BIT_USE_LIGHT_SENSOR) != 0) attributes.add("useLightSensor");
      return "Cannot build MeteringState, some of required attributes are not set " + attributes;
    }
  }

  // Throws NullPointerException with the given message; otherwise returns obj unchanged.
  private static <T> T requireNonNull(T obj, String message) {
    if (obj == null) {
      throw new NullPointerException(message);
    }
    return obj;
  }
}
