package c.c.f.n.b;

/**
 * This enum encapsulates the four error correction levels of a QR code.
 *
 */
public enum ErrorCorrectionLevel {

  /**
   * bits is the two-bit format value, not the ordinal: L is 01 and M is 00.
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  /**
   * Indexed by bits, so BY_BITS[level.getBits()] == level for all four.
   */
  private static final ErrorCorrectionLevel[] BY_BITS = {M, L, H, Q};

  private final int bits;

  ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  /**
   * @return int containing two bits encoding this {@link ErrorCorrectionLevel}
   */
  public int getBits() {
    return bits;
  }

}
