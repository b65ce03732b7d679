/*
 * Integer trigonometry, distance, random and text-formatting helpers. Angles are whole degrees.
 * sin and cos return values scaled by 1024 from a 91-entry quarter-wave table mirrored into the
 * other quadrants, and atan2 inverts a matching tangent table by linear scan. _cinitclone builds
 * the tables and Random at class load, and the clear methods null them, so the table-based calls
 * need cinitclone to have run.
 */
package game6;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import game6.nhquyet.main.MainCanvas;

public final class GameMath {

    private static short[] sinTable;
    private static short[] cosTable;
    private static int[] invTable;
    private static Random random;

    public static void _cinitclone() {
        random = new Random();
        // sine of 0..90 degrees, scaled by 1024
        sinTable = new short[]{
            0, 18, 36, 54, 71, 89, 107, 125, 143, 160, 178, 195, 213,
            230, 248, 265, 282, 299, 316, 333, 350, 367, 384, 400, 416, 433, 449, 465, 481,
            496, 512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658, 672, 685, 698, 711, 724, 737,
            749, 761, 773, 784, 796, 807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904, 912, 920,
            928, 935, 943, 949, 956, 962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016, 1018, 1020,
            1022, 1023, 1023, 1024, 1024};

        // cosTable mirrors sinTable (cos i = sin(90 - i)). invTable holds the tangent scaled by
        // 1024, with Integer.MAX_VALUE at 90 degrees, where cos is 0.
        cosTable = new short[91];
        invTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            GameMath.cosTable[i] = GameMath.sinTable[90 - i];

            if (GameMath.cosTable[i] == 0) {
                GameMath.invTable[i] = Integer.MAX_VALUE;
            } else {
                GameMath.invTable[i] = ((GameMath.sinTable[i] << 10) / GameMath.cosTable[i]);
            }
        }
    }



    /**
     * Maps each quadrant back onto the 0..89 table: 200 degrees gives -sinTable[20], and 300 gives
     * -sinTable[60].
     */
    public static final int sin(int i) {
        int n;
        if (((n = normalizeAngle(i)) >= 0) && (n < 90)) {
            return GameMath.sinTable[n];
        }
        if (n >= 90 && n < 180) {
            return GameMath.sinTable[180 - n];
        }
        if (n >= 180 && n < 270) {
            return -GameMath.sinTable[n - 180];
        }
        return -GameMath.sinTable[360 - n];
    }

    /**
     * The result is negative from 90 to 269 degrees; for example, 120 gives -cosTable[60].
     */
    public static final int cos(int i) {
        int n;
        if (((n = normalizeAngle(i)) >= 0) && (n < 90)) {
            return GameMath.cosTable[n];
        }
        if (n >= 90 && n < 180) {
            return -GameMath.cosTable[180 - n];
        }
        if (n >= 180 && n < 270) {
            return -GameMath.cosTable[n - 180];
        }
        return GameMath.cosTable[360 - n];
    }

    /**
     * i acts as the x component and j as the y component; i = 0 yields 90 for positive j and 270
     * otherwise, including j = 0. The first angle whose tangent reaches |j*1024/i| is taken and
     * then placed in its quadrant: i = -10, j = 10 gives ratio 1024, a match at 45 and the result
     * 135.
     */
    public static final int atan2(int i, int j) {
        int n = 0;

        if (i == 0) {

            if (j > 0) {
                return 90;
            }
            return 270;
        }
        int ratio = Math.abs((j << 10) / i);
        for (int m = 0; m <= 90; m++) {
            if (GameMath.invTable[m] >= ratio) {
                n = m;

                break;
            }

        }

        if ((i < 0) && (j >= 0)) {
            n = 180 - n;
        }

        if ((i < 0) && (j < 0)) {
            n += 180;
        }

        if ((i >= 0) && (j < 0)) {
            n = 360 - n;
        }


        return n;
    }

    /**
     * Adjusts by 360 only once, so results fall in 0..359 only for inputs from -360 to 719.
     */
    public static final int normalizeAngle(int i) {

        if (i >= 360) {
            i -= 360;
        }
        i += (i < 0) ? 360 : 0;

        return i;
    }

    /**
     * For example, cosScaled(60, 100) = (512 * 100) >> 10 = 50.
     */
    public static int cosScaled(int angle, int scale) {
        return (GameMath.cos(GameMath.normalizeAngle(angle)) * scale) >> 10;
    }

    public static int sinScaled(int angle, int scale) {
        return (GameMath.sin(GameMath.normalizeAngle(angle)) * scale) >> 10;
    }

    /**
     * min is inclusive and max is exclusive; max must exceed min, or Random.nextInt throws.
     */
    public static int randomRange(int min, int max) {
        return min + GameMath.random.nextInt(max - min);
    }

    /**
     * The root iteration stops once two estimates differ by at most 1. From (0,0) to (3,4) the
     * squared distance is 25, the estimates run 13, 6, 5, and the result is 5.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx1 = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (dx1 <= 0) {
            return 0;
        }
        // integer square root by Newton's iteration
        int halfNum = (dx1 + 1) / 2;
        int sum = halfNum;
        int x;
        do {
            x = sum;
            sum = sum / 2 + dx1 / (sum << 1);
        } while (Math.abs(x - sum) > 1);
        return sum;

    }

    public static int randomInt(int max) {
        return GameMath.random.nextInt(max);
    }

    /**
     * Zero and negative inputs both return the negation.
     */
    public static int abs(int abs) {
        if (abs > 0) {
            return abs;
        }
        return -abs;
    }

    /**
     * Removes any translation and resets the clip to the whole screen.
     */
    public static void resetGraphics(Graphics g) {
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Recursive: partCount is the index of the current piece. The deepest call, which finds no
     * delimiter, allocates the array for all pieces, and each level fills its own slot on return.
     * "a\nb" with 0 gives ["a", "b"], and a trailing delimiter adds a final empty piece.
     */
    public static String[] splitString(String src, String delim, int partCount) {
        int pos;
        String[] parts;
        if ((pos = src.indexOf(delim)) >= 0) {
            parts = GameMath.splitString(src.substring(pos + delim.length()), delim, partCount + 1);
        } else {
            parts = new String[partCount + 1];
            pos = src.length();
        }
        parts[partCount] = src.substring(0, pos);
        return parts;
    }

    /**
     * Shows the whole seconds left until timestamp + offset as two units, the second one
     * zero-padded: 90000 s gives "1d01h", 3725 gives "1h02m", 125 gives "2m05s" and 7 gives "07s".
     * A zero second unit is dropped for days and hours, as in "1h", and a non-positive time gives
     * "".
     */
    public static String formatCountdown(long timestamp, int offset){
        String result = "";
        long os = (timestamp + offset - System.currentTimeMillis()) / 1000;
        if (os <= 0){
            return "";
        }
        long s = 0;
        long m = os / 60;
        long h = 0;
        long d = 0;
        if (os >= 86400){
            d = os / 86400;
            h = (os % 86400) / 3600;
        } else if (os >= 3600){
            h = os / 3600;
            m = (os % 3600) / 60;
        } else if (os >= 60){
            s = os % 60;
        } else{
            s = os;
        }
        if (d > 0){
            if (d >= 10){
                if (h < 1){
                    result = d + "d";
                } else{
                    if (h < 10){
                        result = d + "d0" + h +"h";
                    } else{
                        result = d + "d" + h +"h";
                    }
                }
            } else if (d < 10){
                if (h < 1){
                    result = d + "d";
                } else{
                    if (h < 10){
                        result = d + "d0" + h +"h";
                    } else{
                        result = d + "d" + h +"h";
                    }
                }
            }
        } else if (h > 0){
            if (h >= 10){
                if (m < 1){
                    result = h + "h";
                } else{
                    if (m < 10){
                        result = h + "h0" + m +"m";
                    } else{
                        result = h + "h" + m +"m";
                    }
                }
            } else if (h < 10){
                if (m < 1){
                    result = h + "h";
                } else{
                    if (m < 10){
                        result = h + "h0" + m +"m";
                    } else{
                        result = h + "h" + m +"m";
                    }
                }
            }
        } else if (m > 0){
            if (m >= 10){
                if (s >= 10){
                    result = m + "m" + s + "s";
                } else if (s < 10){
                    result = m + "m0" + s + "s";
                }
            } else if (m < 10){
                if (s >= 10){
                    result = m + "m" + s + "s";
                } else if (s < 10){
                    result = m + "m0" + s + "s";
                }
            }
        } else{
            if (s < 10){
                result = "0"+s + "s";
            } else{
                result = s + "s";
            }
        }
        return result;
    }

    /**
     * Both clear methods null the tables and Random; cinitclone, also run at class load, rebuilds
     * them.
     */
    public static void _clears() {
        sinTable = null;
        cosTable = null;
        invTable = null;
        random = null;
    }

    public static void clears() {
        GameMath.sinTable = null;
        GameMath.cosTable = null;
        GameMath.invTable = null;
        GameMath.random = null;
    }

    static {
        Static.regClass(39);
        GameMath.cinitclone();
    }

    public static void cinitclone() {
        NHQuyet.regClass(40);
        GameMath._cinitclone();
    }

}
