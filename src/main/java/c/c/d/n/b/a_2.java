package c.c.d.n.b;

// Error correction levels of a QR code, each with its int value.
public enum a_2 {

  /**
   * The int values do not follow declaration order, so ordinal() cannot stand in for f().
   */
  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int f;

  a_2(int f) {
    this.f = f;
  }

  public int f() {
    return f;
  }
}
