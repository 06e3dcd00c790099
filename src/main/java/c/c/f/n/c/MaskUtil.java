package c.c.f.n.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

/**
 * <p>Utilities for mask application and penalty scoring for QR Codes.</p>
 *
 */
final class MaskUtil {

  // Penalty N1: Score penalty for 5 or more adjacent modules with the same color (row & column)
  static int penaltyRule1(ByteMatrix matrix) {
    // Rows and columns are scored separately and the two totals are summed.
    return penaltyRule1Pass(matrix, true) + penaltyRule1Pass(matrix, false);
  }

  private static int penaltyRule1Pass(ByteMatrix matrix, boolean horizontal) {
    int largeRun = 5;

    // A horizontal pass walks rows (getHeight) and then columns (getWidth). The array is indexed [row][column] in
    // both passes.
    int bound1 = horizontal ? matrix.getHeight() : matrix.getWidth();
    int bound2 = horizontal ? matrix.getWidth() : matrix.getHeight();
    byte[][] array = matrix.getArray();

    int score = 0;
    for (int i = 0; i < bound1; i++) {

      int recentRun = 0;
      // Selected color is stored in recentBit, with value \in { -1, 0, 1 } (i.e. uninitialized, transparent, opaque)
      int recentBit = -1;

      for (int j = 0; j < bound2; j++) {

        // Change this if not assuming 1 = dark, 0 = light
        int bit = horizontal ? array[i][j] : array[j][i];

        if (bit == recentBit) {
          recentRun++;
        } else {

          // A run of 5 adds 3 and a run of 7 adds 5. Runs shorter than 5 add nothing.
          if (recentRun >= largeRun) {
            // Score is increased by the run length, less the "offset" of 3
            score += recentRun - largeRun + 3;
          }
          // Store new color, reset recentRun
          recentBit = bit;
          recentRun = 1;
        }

      }

      // Same scoring operation as in loop for last run in row/col
      if (recentRun >= largeRun) {
        score += recentRun - largeRun + 3;
      }

    }

    return score;

  }

  // Penalty N2: 3 times the number of 2x2 squares (of like color)
  static int penaltyRule2(ByteMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    byte paintedColor;
    boolean breakEarly;

    int score = 0;
    // Does not count the right-most and bottom-most pixels
    for (int y = 0; y < height - 1; y++) {
      for (int x = 0; x < width - 1; x++) {
        paintedColor = array[y][x];
        // Any mismatching neighbour skips the block. Overlapping blocks each count, so a solid 3x3
        // area holds four 2x2 blocks and scores 12.
        breakEarly = paintedColor != array[y][x + 1];
        if (breakEarly) {
          continue;
        }
        breakEarly = paintedColor != array[y + 1][x];
        if (breakEarly) {
          continue;
        }
        breakEarly = paintedColor != array[y + 1][x + 1];
        if (breakEarly) {
          continue;
        }
        score++;
      }
    }
    return 3 * score;
  }

  // Penalty N3: Score penalty if palette matches 1 0 1 1 1 0 1, preceded or followed by 4 zeroes
  static int penaltyRule3(ByteMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    // Counts each match; every match adds 40 to the penalty.
    int score = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        byte[] arrayY = array[y];  // We can at least optimize this access
        // Look across the row for the palette
        if (x + 6 < width && arrayY[x] == 1 && arrayY[x + 1] == 0 && arrayY[x+2] == 1 &&
            arrayY[x + 3] == 1 && arrayY[x + 4] == 1 && arrayY[x+5] == 0 && arrayY[x + 6] == 1) {

          // One clear side is enough, and a match still counts once. Near an edge the range is
          // truncated and an empty range reads as clear, so a pattern starting at x = 0 always
          // scores.
          if (rangeClear(arrayY, x - 4, x) || rangeClear(arrayY, x + 7, x + 11)) {
            score++;
          }
        }

        // Look down the column for the palette
        if (y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 &&
            array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1) {

          if (columnRangeClear(array, x, y-4, y) || columnRangeClear(array, x, y + 7, y + 11)) {
            score++;
          }
        }
      }
    }
    // Each match found across a row or down a column costs 40.
    return score * 40;
  }

  // Penalty N4: Score penalty for deviation from 50/50 balance of colors
  // Adds 10 for every full 5% that the share of dark modules deviates from 50%
  static int penaltyRule4(ByteMatrix matrix) {
    byte[][] array = matrix.getArray();
    int width = matrix.getWidth();
    int height = matrix.getHeight();
    byte paintedColor;

    int score = 0;
    // Count the color of the matrix
    for (int y = 0; y < height; y++) {
      byte[] arrayY = array[y];
      for (int x = 0; x < width; x++) {
        paintedColor = arrayY[x];
        if (paintedColor == 1) {
          score += 1;
        }
      }
    }
    // A matrix with no modules makes total zero, and the division below then throws
    // ArithmeticException.
    int total = matrix.getHeight() * matrix.getWidth();
    int score2 = 10 * Math.abs((score << 1) - total);
    // Integer division floors to whole 5% steps. For 441 modules with 250 dark: 10 * |500 - 441| =
    // 590, and 590 / 441 = 1, giving 10.
    return score2 / total * 10;
  }

  // Returns whether the given mask pattern covers the module at (x, y)
  static boolean isMasked(int pattern, int x, int y) {
    // We assume pattern is a value within spec (0-7)
    switch(pattern) {
      case 0:
         return ((x + y) & 0x01) == 0;
      case 1:
         return (y & 0x01) == 0;
      case 2:
        return x % 3 == 0;
      case 3:
        return (x + y) % 3 == 0;
      case 4:
        // + binds tighter than &, so this tests the parity of y/2 + x/3.
        return ((y / 2) + (x / 3) & 0x01) == 0;
      case 5:
        int temp = x * y;
        return (temp & 0x01) + (temp % 3) == 0;
      case 6:
        int temp2 = x * y;
        return (((temp2 & 0x01) + (temp2 % 3)) & 0x01) == 0;
      case 7:
        int temp3 = (x * y % 3) + ((x + y) & 0x01);
        return ((temp3) & 0x01) == 0;
      default:
        // Only patterns 0 to 7 are defined; any other value throws.
        throw new IllegalArgumentException("Invalid mask pattern: " + pattern);
      }
    }

    // Prevent index-out-of-bounds with truncation
    private static boolean rangeClear(byte[] row, int start, int end) {
    // Clamping to the row means a range wholly outside it is empty and returns true.
    start = Math.max(start, 0);
    end = Math.min(end, row.length);

    for (int bit = start; bit < end; bit++) {
      if (row[bit] == 1) {
        return false;
      }
    }
    return true;
  }

  // Prevent index-out-of-bounds with truncation
  private static boolean columnRangeClear(byte[][] array, int col, int start, int end) {
    start = Math.max(start, 0);
    // Clamped by row count only; col is used as given.
    end = Math.min(end, array.length);

    for (int bit = start; bit < end; bit++) {
      if (array[bit][col] == 1) {
        return false;
      }
    }
    return true;
  }
}
