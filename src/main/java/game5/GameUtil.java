/*
 * Integer maths helpers on whole-degree angles, with trig values scaled by 1024. sin and cos fold
 * any angle into the first quadrant and read the tables built in initStaticsBody; atan2 scans the
 * derived tangent table. distance takes an integer square root, and the rest covers random
 * numbers, string splitting, countdown text and resetting the Graphics clip. The static
 * initializer builds the tables; after clearStatics the table and random helpers fail until
 * initStatics runs again.
 */
package game5;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import game5.nhquyet.main.GameCanvas;

public final class GameUtil {
   /**
    * Holds 91 entries for 0..90 degrees, filled in initStaticsBody.
    */
   private static short[] sinTable;
   private static short[] cosTable;
   /**
    * Holds tan of 0..90 degrees scaled by 1024, ending in Integer.MAX_VALUE at 90 where cos is 0.
    */
   private static int[] invTanTable;
   private static Random random;

   static {
      Static.regClass(39);
      initStatics();
   }

   public static void initStaticsBody() {
      random = new Random();
      // sine of 0..90 degrees, scaled by 1024
      short[] values = new short[91];
      values[1] = 18;
      values[2] = 36;
      values[3] = 54;
      values[4] = 71;
      values[5] = 89;
      values[6] = 107;
      values[7] = 125;
      values[8] = 143;
      values[9] = 160;
      values[10] = 178;
      values[11] = 195;
      values[12] = 213;
      values[13] = 230;
      values[14] = 248;
      values[15] = 265;
      values[16] = 282;
      values[17] = 299;
      values[18] = 316;
      values[19] = 333;
      values[20] = 350;
      values[21] = 367;
      values[22] = 384;
      values[23] = 400;
      values[24] = 416;
      values[25] = 433;
      values[26] = 449;
      values[27] = 465;
      values[28] = 481;
      values[29] = 496;
      values[30] = 512;
      values[31] = 527;
      values[32] = 543;
      values[33] = 558;
      values[34] = 573;
      values[35] = 587;
      values[36] = 602;
      values[37] = 616;
      values[38] = 630;
      values[39] = 644;
      values[40] = 658;
      values[41] = 672;
      values[42] = 685;
      values[43] = 698;
      values[44] = 711;
      values[45] = 724;
      values[46] = 737;
      values[47] = 749;
      values[48] = 761;
      values[49] = 773;
      values[50] = 784;
      values[51] = 796;
      values[52] = 807;
      values[53] = 818;
      values[54] = 828;
      values[55] = 839;
      values[56] = 849;
      values[57] = 859;
      values[58] = 868;
      values[59] = 878;
      values[60] = 887;
      values[61] = 896;
      values[62] = 904;
      values[63] = 912;
      values[64] = 920;
      values[65] = 928;
      values[66] = 935;
      values[67] = 943;
      values[68] = 949;
      values[69] = 956;
      values[70] = 962;
      values[71] = 968;
      values[72] = 974;
      values[73] = 979;
      values[74] = 984;
      values[75] = 989;
      values[76] = 994;
      values[77] = 998;
      values[78] = 1002;
      values[79] = 1005;
      values[80] = 1008;
      values[81] = 1011;
      values[82] = 1014;
      values[83] = 1016;
      values[84] = 1018;
      values[85] = 1020;
      values[86] = 1022;
      values[87] = 1023;
      values[88] = 1023;
      values[89] = 1024;
      values[90] = 1024;
      sinTable = values;
      cosTable = new short[91];
      invTanTable = new int[91];

      // cos(i) = sin(90 - i); the tangent is (sin << 10) / cos, e.g. i = 45 gives (724 << 10) /
      // 724 = 1024, and i = 89 gives 1048576 / 18 = 58254.
      for (int i = 0; i <= 90; i++) {
         cosTable[i] = sinTable[90 - i];
         if (cosTable[i] == 0) {
            invTanTable[i] = Integer.MAX_VALUE;
         } else {
            invTanTable[i] = (sinTable[i] << 10) / cosTable[i];
         }
      }
   }

   public static void initStatics() {
      NHQuyet.regClass(40);
      initStaticsBody();
   }

   /**
    * The table index must fall in 0..90, so angle must lie in -360..720. Example: 150 reads
    * sinTable[30] = 512; 200 gives -sinTable[20] = -350; 300 gives -sinTable[60] = -887.
    */
   public static final int sin(int angle) {
      int normalized;
      if ((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
         return sinTable[normalized];
      } else if (normalized >= 90 && normalized < 180) {
         return sinTable[180 - normalized];
      } else {
         return normalized >= 180 && normalized < 270 ? -sinTable[normalized - 180] : -sinTable[360 - normalized];
      }
   }

   /**
    * Same input range as sin. Example: 120 gives -cosTable[60] = -512; 300 gives cosTable[60] =
    * 512.
    */
   public static final int cos(int angle) {
      int normalized;
      if ((normalized = normalizeAngle(angle)) >= 0 && normalized < 90) {
         return cosTable[normalized];
      } else if (normalized >= 90 && normalized < 180) {
         return -cosTable[180 - normalized];
      } else {
         return normalized >= 180 && normalized < 270 ? -cosTable[normalized - 180] : cosTable[360 - normalized];
      }
   }

   /**
    * x comes first. The ratio |y/x| is scaled by 1024, and the scan returns the first degree whose
    * tangent is at least that ratio; it cannot run past 90 because that entry is MAX_VALUE.
    * Example: (10, 10) gives 1024, so 45; then (-10, 10) gives 135, (-10, -10) gives 225, and (10,
    * -10) gives 315. With x = 0 the result is 90 for positive y and 270 otherwise, including y =
    * 0. y << 10 needs |y| below about 2 million.
    */
   public static final int atan2(int x, int y) {
      if (x != 0) {
         int abs = Math.abs((y << 10) / x);
         int idx = 0;
         int angle;
         while(true) {
            if (idx <= 90) {
               if (invTanTable[idx] < abs) {
                  ++idx;
                  continue;
               }

               angle = idx;
               break;
            }

            angle = 0;
            break;
         }

         if (y >= 0 && x < 0) {
            angle = 180 - angle;
         }

         if (y < 0 && x < 0) {
            angle += 180;
         }

         if (y < 0 && x >= 0) {
            return 360 - angle;
         }

         return angle;
      } else if (y > 0) {
         return 90;
      } else {
         return 270;
      }
   }

   /**
    * Adds or subtracts 360 only once: 370 becomes 10 and -30 becomes 330, but 800 stays out of
    * range.
    */
   public static final int normalizeAngle(int angle) {
      if (angle >= 360) {
         angle -= 360;
      }

      if (angle < 0) {
         angle += 360;
      }

      return angle;
   }

   /**
    * Example: angle 60, scale 100 gives 512 * 100 >> 10 = 50; angle 120 gives -51200 >> 10 = -50.
    */
   public static int cosScaled(int angle, int scale) {
      return cos(normalizeAngle(angle)) * scale >> 10;
   }

   public static int sinScaled(int angle, int scale) {
      return sin(normalizeAngle(angle)) * scale >> 10;
   }

   /**
    * min is inclusive and max exclusive; max must exceed min or nextInt throws
    * IllegalArgumentException.
    */
   public static int randomRange(int min, int max) {
      return min + random.nextInt(max - min);
   }

   // integer square root of the squared distance by Newton's iteration
   public static int distance(int x1, int y1, int x2, int y2) {
      int sumSquares;
      // Equal points give 0. Each coordinate difference must stay under 46341 for its square to
      // fit in an int.
      if ((sumSquares = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) <= 0) {
         return 0;
      } else {
         // Stops once two guesses differ by at most 1, so the result can be one off. Example: 3
         // and 4 apart gives 25, then guesses 13, 7, 5, 5, returning 5.
         int guess = (sumSquares + 1) / 2;

         int prev;
         do {
            prev = guess;
            guess = (guess + sumSquares / guess) / 2;
         } while(Math.abs(prev - guess) > 1);

         return guess;
      }
   }

   public static int randomInt(int max) {
      return random.nextInt(max);
   }

   public static int abs(int value) {
      return value > 0 ? value : -value;
   }

   /**
    * Undoes any translation first, so the clip covers the whole screen in screen coordinates.
    */
   public static void resetClip(Graphics graphics) {
      graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
      graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Call with depth 0. Each recursion handles one delimiter; the deepest call sizes the array to
    * depth + 1 and each level fills its own slot while unwinding. Example: "a,b" splits into {"a",
    * "b"}, and "a," into {"a", ""}.
    */
   public static String[] splitString(String str, String delim, int depth) {
      int pos;
      String[] parts;
      if ((pos = str.indexOf(delim)) >= 0) {
         parts = splitString(str.substring(pos + delim.length()), delim, depth + 1);
      } else {
         parts = new String[depth + 1];
         pos = str.length();
      }

      parts[depth] = str.substring(0, pos);
      return parts;
   }

   /**
    * The seconds left until target + offset are shown as the two largest units, with the second
    * zero-padded below 10. Days and hours drop a zero second unit; minutes always show seconds.
    * Examples: 90061 s gives "1d01h", 3725 s gives "1h02m", 125 s gives "2m05s", 7 s gives "07s",
    * and a time already past gives "".
    */
   public static String formatTimeLeft(long target, int offset) {
      String result = "";
      long secondsLeft;
      if ((secondsLeft = (target + (long)offset - System.currentTimeMillis()) / 1000L) <= 0L) {
         return "";
      } else {
         long days = 0L;
         long hours = 0L;
         long minutes = secondsLeft / 60L;
         long seconds = secondsLeft;
         if (secondsLeft >= 86400L) {
            days = secondsLeft / 86400L;
            hours = secondsLeft % 86400L / 3600L;
         } else if (secondsLeft >= 3600L) {
            hours = secondsLeft / 3600L;
            minutes = secondsLeft % 3600L / 60L;
         } else if (secondsLeft >= 60L) {
            seconds = secondsLeft % 60L;
         } else {
            seconds = secondsLeft;
         }

         if (days > 0L) {
            if (days >= 10L) {
               result = hours < 1L ? (new StringBuffer(String.valueOf(days))).append("d").toString() : (hours < 10L ? (new StringBuffer(String.valueOf(days))).append("d0").append(hours).append("h").toString() : (new StringBuffer(String.valueOf(days))).append("d").append(hours).append("h").toString());
            } else if (days < 10L) {
               result = hours < 1L ? (new StringBuffer(String.valueOf(days))).append("d").toString() : (hours < 10L ? (new StringBuffer(String.valueOf(days))).append("d0").append(hours).append("h").toString() : (new StringBuffer(String.valueOf(days))).append("d").append(hours).append("h").toString());
            }
         } else if (hours > 0L) {
            if (hours >= 10L) {
               result = minutes < 1L ? (new StringBuffer(String.valueOf(hours))).append("h").toString() : (minutes < 10L ? (new StringBuffer(String.valueOf(hours))).append("h0").append(minutes).append("m").toString() : (new StringBuffer(String.valueOf(hours))).append("h").append(minutes).append("m").toString());
            } else if (hours < 10L) {
               result = minutes < 1L ? (new StringBuffer(String.valueOf(hours))).append("h").toString() : (minutes < 10L ? (new StringBuffer(String.valueOf(hours))).append("h0").append(minutes).append("m").toString() : (new StringBuffer(String.valueOf(hours))).append("h").append(minutes).append("m").toString());
            }
         } else if (minutes > 0L) {
            if (minutes >= 10L) {
               if (seconds >= 10L) {
                  result = (new StringBuffer(String.valueOf(minutes))).append("m").append(seconds).append("s").toString();
               } else if (seconds < 10L) {
                  result = (new StringBuffer(String.valueOf(minutes))).append("m0").append(seconds).append("s").toString();
               }
            } else if (minutes < 10L) {
               if (seconds >= 10L) {
                  result = (new StringBuffer(String.valueOf(minutes))).append("m").append(seconds).append("s").toString();
               } else if (seconds < 10L) {
                  result = (new StringBuffer(String.valueOf(minutes))).append("m0").append(seconds).append("s").toString();
               }
            }
         } else {
            result = seconds < 10L ? (new StringBuffer("0")).append(seconds).append("s").toString() : (new StringBuffer(String.valueOf(seconds))).append("s").toString();
         }

         return result;
      }
   }

   /**
    * Nulls the tables and the Random; sin, cos, atan2 and the random helpers then throw until
    * initStatics runs again.
    */
   public static void clearStaticsBody() {
      sinTable = null;
      cosTable = null;
      invTanTable = null;
      random = null;
   }

   public static void clearStatics() {
      sinTable = null;
      cosTable = null;
      invTanTable = null;
      random = null;
   }
}
