/*
 * Builds, combines and applies 4x4 and 3x3 transformation matrices stored as flat float arrays in
 * column-major order, where the element at (row, col) sits at index col*size+row. Factory methods
 * produce identity, scale, translation, principal-axis and arbitrary-axis rotation, mirror and
 * frustum matrices. m4m4 composes them, and the m*v* methods apply them to vectors. mat3, inv3 and
 * inv4 derive sub-matrices or inverses, and prt3 and prt4 log a matrix row by row. No state is
 * kept between calls, no input array is modified, and angles are taken in degrees.
 */
package com.ixsalor.CommonClass.GeometryUtil;

import android.util.Log;

import java.util.Arrays;

public class Mat {
    /**
     * Because storage is column-major, row k is read from indices k, k+4, k+8 and k+12, so the log
     * shows the usual mathematical layout.
     */
    public static void prt4(float[] mt4, String logTag) {
        //column-major order
        String[] elms = new String[16];
        for (int i = 0; i < 16; i++) elms[i] = String.format("%3.2f", mt4[i]);

        Log.d(logTag, elms[0] + " " + elms[4] + " " + elms[8] + " " + elms[12]);
        Log.d(logTag, elms[1] + " " + elms[5] + " " + elms[9] + " " + elms[13]);
        Log.d(logTag, elms[2] + " " + elms[6] + " " + elms[10] + " " + elms[14]);
        Log.d(logTag, elms[3] + " " + elms[7] + " " + elms[11] + " " + elms[15]);
    }

    /**
     * Works like prt4 for a 3x3 matrix, reading row k from indices k, k+3 and k+6.
     */
    public static void prt3(float[] mt3, String logTag) {
        String[] elms = new String[9];
        for (int i = 0; i < 9; i++) elms[i] = String.format("%3.2f", mt3[i]);

        Log.d(logTag, elms[0] + " " + elms[3] + " " + elms[6]);
        Log.d(logTag, elms[1] + " " + elms[4] + " " + elms[7]);
        Log.d(logTag, elms[2] + " " + elms[5] + " " + elms[8]);
    }

    /**
     * Treats vec as a homogeneous point with w = 1, so the translation column (indices 12..14) is
     * added. The bottom row is ignored and there is no perspective divide; projective matrices
     * need m4v4 followed by Vec.v43. Example: tra4(1,2,3) applied to (1,1,1) gives (2,3,4).
     */
    public static float[] m4v3(float[] mt, float[] vec) {
        float[] r = new float[3];
        r[0] = mt[0] * vec[0] + mt[4] * vec[1] + mt[8] * vec[2] + mt[12] * 1;
        r[1] = mt[1] * vec[0] + mt[5] * vec[1] + mt[9] * vec[2] + mt[13] * 1;
        r[2] = mt[2] * vec[0] + mt[6] * vec[1] + mt[10] * vec[2] + mt[14] * 1;
        return r;
    }

    /**
     * Plain column-major matrix-vector product with no translation term.
     */
    public static float[] m3v3(float[] mt, float[] vec) {
        float[] r = new float[3];
        r[0] = mt[0] * vec[0] + mt[3] * vec[1] + mt[6] * vec[2];
        r[1] = mt[1] * vec[0] + mt[4] * vec[1] + mt[7] * vec[2];
        r[2] = mt[2] * vec[0] + mt[5] * vec[1] + mt[8] * vec[2];
        return r;
    }

    /**
     * Keeps the w component, so the output of a projection such as fru4 can then be divided
     * through with Vec.v43.
     */
    public static float[] m4v4(float[] mt, float[] vec) {
        float[] r = new float[4];
        r[0] = mt[0] * vec[0] + mt[4] * vec[1] + mt[8] * vec[2] + mt[12] * vec[3];
        r[1] = mt[1] * vec[0] + mt[5] * vec[1] + mt[9] * vec[2] + mt[13] * vec[3];
        r[2] = mt[2] * vec[0] + mt[6] * vec[1] + mt[10] * vec[2] + mt[14] * vec[3];
        r[3] = mt[3] * vec[0] + mt[7] * vec[1] + mt[11] * vec[2] + mt[15] * vec[3];
        return r;
    }

    /**
     * Returns mt1 * mt2: the entry at column i, row j is row j of mt1 dotted with column i of mt2.
     * Applying the result applies mt2 first and then mt1. Example: m4m4(tra4(1,0,0), scl4(2,2,2))
     * maps (1,0,0) to (3,0,0), while the reversed order maps it to (4,0,0).
     */
    public static float[] m4m4(float[] mt1, float[] mt2) {
        //column-major order matrix 4
        float[] r = new float[16];

        int i, j;
        for (i = 0; i < 4; i++)
            for (j = 0; j < 4; j++)
                r[i * 4 + j] =
                        mt1[j + 0] * mt2[i * 4 + 0] +
                                mt1[j + 4] * mt2[i * 4 + 1] +
                                mt1[j + 8] * mt2[i * 4 + 2] +
                                mt1[j + 12] * mt2[i * 4 + 3];

        return r;
    }

    /**
     * Rotates by angle degrees about an arbitrary axis v using the axis-angle (Rodrigues) form. v
     * is normalised first, so any non-zero length works, but a zero vector yields NaN entries.
     * Example: axis (0,0,1) at 90 gives mt[1] = 1 and mt[4] = -1, the same as rot4("Z", 90).
     */
    public static float[] whi4(float[] v, float angle) {
        float[] mt = new float[16];
        Arrays.fill(mt, 0);

        // angle is a float, so angle / 180 is float division and does not truncate.
        double r = angle / 180 * Math.PI;
        float sin = (float) Math.sin(r);
        float cos = (float) Math.cos(r);

        float[] u = Vec.uni(v);
        float x = u[0], y = u[1], z = u[2];

        mt[0] = x * x + (1 - x * x) * cos;
        mt[4] = x * y * (1 - cos) - z * sin;
        mt[8] = x * z * (1 - cos) + y * sin;

        mt[1] = x * y * (1 - cos) + z * sin;
        mt[5] = y * y + (1 - y * y) * cos;
        mt[9] = y * z * (1 - cos) - x * sin;

        mt[2] = x * z * (1 - cos) - y * sin;
        mt[6] = y * z * (1 - cos) + x * sin;
        mt[10] = z * z + (1 - z * z) * cos;

        mt[3] = 0;
        mt[7] = 0;
        mt[15] = 1;

        return mt;
    }

    /**
     * Rotates about a principal axis selected by the exact strings "X", "Y" or "Z"; any other
     * string leaves the upper 3x3 block zero and sets only mt[15]. This is right-handed: rot4("Z",
     * 90) has cos = 0 and sin = 1, so column 0 becomes (0,1,0) and maps (1,0,0) to (0,1,0).
     */
    public static float[] rot4(String axis, float angle) {
        float[] mt = new float[16];

        double r = (angle * Math.PI) / 180;
        float sin = (float) Math.sin(r);
        float cos = (float) Math.cos(r);

        switch (axis) {
            case "X":
                mt[0] = 1;
                mt[5] = cos;
                mt[9] = -1 * sin;
                mt[6] = sin;
                mt[10] = cos;
                break;
            case "Y":
                mt[0] = cos;
                mt[8] = sin;
                mt[5] = 1;
                mt[2] = -1 * sin;
                mt[10] = cos;
                break;
            case "Z":
                mt[0] = cos;
                mt[4] = -1 * sin;
                mt[1] = sin;
                mt[5] = cos;
                mt[10] = 1;
                break;
        }
        mt[15] = 1;

        return mt;
    }

    /**
     * Produces a diagonal reflection in which each true flag negates its axis. The boxed Boolean
     * arguments are unboxed by the ternaries, so null throws NullPointerException.
     */
    public static float[] mir4(Boolean mirX, Boolean mirY, Boolean mirZ) {
        float[] mt = new float[16];
        Arrays.fill(mt, 0);

        mt[0] = mirX ? -1 : 1;
        mt[5] = mirY ? -1 : 1;
        mt[10] = mirZ ? -1 : 1;
        mt[15] = 1;

        return mt;
    }

    public static float[] uni4() {
        return new float[]{
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1
        };
    }

    public static float[] uni3() {
        return new float[]{
                1, 0, 0,
                0, 1, 0,
                0, 0, 1
        };
    }

    /**
     * Copies the upper-left 3x3 block of a column-major 4x4, dropping the translation column and
     * bottom row. Column c moves from indices 4c..4c+2 to 3c..3c+2, so the layout stays
     * column-major.
     */
    public static float[] mat3(float[] mt4) {
        float[] mt3 = new float[9];
        mt3[0] = mt4[0];
        mt3[3] = mt4[4];
        mt3[6] = mt4[8];
        mt3[1] = mt4[1];
        mt3[4] = mt4[5];
        mt3[7] = mt4[9];
        mt3[2] = mt4[2];
        mt3[5] = mt4[6];
        mt3[8] = mt4[10];

        return mt3;
    }

    /**
     * Inverts by the adjugate: d is the determinant by the rule of Sarrus, each r entry is a
     * transposed cofactor, and every entry is finally divided by d. A singular input gives
     * infinite or NaN entries because d is not checked. Example: diag(2,4,8) has d = 64 and r[0] =
     * 32/64 = 0.5.
     */
    public static float[] inv3(float[] mt) {
        //column-major order matrix 3
        float[] r = new float[9];

        float m0 = mt[0];
        float m3 = mt[3];
        float m6 = mt[6];

        float m1 = mt[1];
        float m4 = mt[4];
        float m7 = mt[7];

        float m2 = mt[2];
        float m5 = mt[5];
        float m8 = mt[8];

        float d = (m0 * m4 * m8 + m1 * m5 * m6 + m2 * m3 * m7 - m0 * m5 * m7 - m2 * m4 * m6 - m1 * m3 * m8);

        r[0] = (m4 * m8 - m7 * m5);
        r[3] = (m5 * m6 - m3 * m8);
        r[6] = (m3 * m7 - m4 * m6);

        r[1] = (m7 * m2 - m1 * m8);
        r[4] = (m8 * m0 - m2 * m6);
        r[7] = (m6 * m1 - m0 * m7);

        r[2] = (m1 * m5 - m2 * m4);
        r[5] = (m2 * m3 - m0 * m5);
        r[8] = (m0 * m4 - m1 * m3);

        for (int i = 0; i < 9; i++) r[i] /= d;
        return r;
    }

    /**
     * Uses the same adjugate approach: d is the 24-term determinant expansion, and each rcIrJ,
     * written to index 4J+I (row I, column J of the result), is a signed 3x3 minor before the
     * division by d. As in inv3, d == 0 is not guarded. Example: tra4(x,y,z) has d = 1, and rc0r3
     * reduces to -x, so the inverse is tra4(-x,-y,-z).
     */
    public static float[] inv4(float[] mt) {
        //column-major order matrix 4
        float[] r = new float[16];

        float m0 = mt[0];
        float m4 = mt[4];
        float m8 = mt[8];
        float m12 = mt[12];
        float m1 = mt[1];
        float m5 = mt[5];
        float m9 = mt[9];
        float m13 = mt[13];
        float m2 = mt[2];
        float m6 = mt[6];
        float m10 = mt[10];
        float m14 = mt[14];
        float m3 = mt[3];
        float m7 = mt[7];
        float m11 = mt[11];
        float m15 = mt[15];
        float d = m0 * m5 * m10 * m15 + m0 * m9 * m14 * m7 + m0 * m13 * m6 * m11 + m4 * m1 * m14 * m11
                + m4 * m9 * m2 * m15 + m4 * m13 * m10 * m3 + m8 * m1 * m6 * m15 + m8 * m5 * m14 * m3
                + m8 * m13 * m2 * m7 + m12 * m1 * m10 * m7 + m12 * m5 * m2 * m11 + m12 * m9 * m6 * m3
                - m0 * m5 * m14 * m11 - m0 * m9 * m6 * m15 - m0 * m13 * m10 * m7 - m4 * m1 * m10 * m15
                - m4 * m9 * m14 * m3 - m4 * m13 * m2 * m11 - m8 * m1 * m14 * m7 - m8 * m5 * m2 * m15
                - m8 * m13 * m6 * m3 - m12 * m1 * m6 * m11 - m12 * m5 * m10 * m3 - m12 * m9 * m2 * m7;

        float rc0r0 = (m5 * m10 * m15 + m9 * m14 * m7 + m13 * m6 * m11 - m5 * m14 * m11 - m9 * m6 * m15 - m13 * m10 * m7);
        float rc0r1 = (m4 * m14 * m11 + m8 * m6 * m15 + m12 * m10 * m7 - m4 * m10 * m15 - m8 * m14 * m7 - m12 * m6 * m11);
        float rc0r2 = (m4 * m9 * m15 + m8 * m13 * m7 + m12 * m5 * m11 - m4 * m13 * m11 - m8 * m5 * m15 - m12 * m9 * m7);
        float rc0r3 = (m4 * m13 * m10 + m8 * m5 * m14 + m12 * m9 * m6 - m4 * m9 * m14 - m8 * m13 * m6 - m12 * m5 * m10);

        float rc1r0 = (m1 * m14 * m11 + m9 * m2 * m15 + m13 * m10 * m3 - m1 * m10 * m15 - m9 * m14 * m3 - m13 * m2 * m11);
        float rc1r1 = (m0 * m10 * m15 + m8 * m14 * m3 + m12 * m2 * m11 - m0 * m14 * m11 - m8 * m2 * m15 - m12 * m10 * m3);
        float rc1r2 = (m0 * m13 * m11 + m8 * m1 * m15 + m12 * m9 * m3 - m0 * m9 * m15 - m8 * m13 * m3 - m12 * m1 * m11);
        float rc1r3 = (m0 * m9 * m14 + m8 * m13 * m2 + m12 * m1 * m10 - m0 * m13 * m10 - m8 * m1 * m14 - m12 * m9 * m2);

        float rc2r0 = (m1 * m6 * m15 + m5 * m14 * m3 + m13 * m2 * m7 - m1 * m14 * m7 - m5 * m2 * m15 - m13 * m6 * m3);
        float rc2r1 = (m0 * m14 * m7 + m4 * m2 * m15 + m12 * m6 * m3 - m0 * m6 * m15 - m4 * m14 * m3 - m12 * m2 * m7);
        float rc2r2 = (m0 * m5 * m15 + m4 * m13 * m3 + m12 * m1 * m7 - m0 * m13 * m7 - m4 * m1 * m15 - m12 * m5 * m3);
        float rc2r3 = (m0 * m13 * m6 + m4 * m1 * m14 + m12 * m5 * m2 - m0 * m5 * m14 - m4 * m13 * m2 - m12 * m1 * m6);

        float rc3r0 = (m1 * m10 * m7 + m5 * m2 * m11 + m9 * m6 * m3 - m1 * m6 * m11 - m5 * m10 * m3 - m9 * m2 * m7);
        float rc3r1 = (m0 * m6 * m11 + m4 * m10 * m3 + m8 * m2 * m7 - m0 * m10 * m7 - m4 * m2 * m11 - m8 * m6 * m3);
        float rc3r2 = (m0 * m9 * m7 + m4 * m1 * m11 + m8 * m5 * m3 - m0 * m5 * m11 - m4 * m9 * m3 - m8 * m1 * m7);
        float rc3r3 = (m0 * m5 * m10 + m4 * m9 * m2 + m8 * m1 * m6 - m0 * m9 * m6 - m4 * m1 * m10 - m8 * m5 * m2);

        r[0] = rc0r0;
        r[4] = rc0r1;
        r[8] = rc0r2;
        r[12] = rc0r3;

        r[1] = rc1r0;
        r[5] = rc1r1;
        r[9] = rc1r2;
        r[13] = rc1r3;

        r[2] = rc2r0;
        r[6] = rc2r1;
        r[10] = rc2r2;
        r[14] = rc2r3;

        r[3] = rc3r0;
        r[7] = rc3r1;
        r[11] = rc3r2;
        r[15] = rc3r3;

        for (int i = 0; i < 16; i++) r[i] /= d;
        return r;
    }

    /**
     * Builds a perspective frustum from near-plane bounds l, r, t, b and distances n, f. Setting
     * mt[11] = -1 copies -z into w, so depth is divided through after m4v4. Example: n = 1, f = 3
     * gives mt[10] = -2 and mt[14] = -3, so z = -1 maps to -1/1 = -1 and z = -3 maps to 3/3 = 1. f
     * == n divides by zero.
     */
    public static float[] fru4(float l, float r, float t, float b, float n, float f) {
        //column-major order matrix 4
        float[] mt = new float[16];

        mt[0] = 2 * n / (l - r);
        mt[1] = 0;
        mt[2] = 0;
        mt[3] = 0;

        mt[4] = 0;
        mt[5] = 2 * n / (t - b);
        mt[6] = 0;
        mt[7] = 0;

        mt[8] = (l + r) / (l - r);
        mt[9] = (t + b) / (t - b);
        mt[10] = ((-1 * (f + n)) / (f - n));
        mt[11] = -1;

        mt[12] = 0;
        mt[13] = 0;
        mt[14] = ((-2 * f * n) / (f - n));
        mt[15] = 0;

        return mt;
    }

    public static float[] scl4(float x, float y, float z) {
        //column-major order matrix 4
        /*
         * | x 0 0 0 |
         * | 0 y 0 0 |
         * | 0 0 z 0 |
         * | 0 0 0 1 |
         * */
        float[] mt = new float[16];

        mt[0] = x;
        mt[1] = 0;
        mt[2] = 0;
        mt[3] = 0;

        mt[4] = 0;
        mt[5] = y;
        mt[6] = 0;
        mt[7] = 0;

        mt[8] = 0;
        mt[9] = 0;
        mt[10] = z;
        mt[11] = 0;

        mt[12] = 0;
        mt[13] = 0;
        mt[14] = 0;
        mt[15] = 1;

        return mt;
    }

    public static float[] tra4(float x, float y, float z) {
        //column-major order matrix 4
        /*
         * | 1 0 0 x |
         * | 0 1 0 y |
         * | 0 0 1 z |
         * | 0 0 0 1 |
         * */
        float[] mt = new float[16];

        mt[0] = 1;
        mt[1] = 0;
        mt[2] = 0;
        mt[3] = 0;

        mt[4] = 0;
        mt[5] = 1;
        mt[6] = 0;
        mt[7] = 0;

        mt[8] = 0;
        mt[9] = 0;
        mt[10] = 1;
        mt[11] = 0;

        // Translation lives in column 3, which m4v3 and m4v4 multiply by w, so it moves points (w
        // = 1) but leaves directions with w = 0 unchanged.
        mt[12] = x;
        mt[13] = y;
        mt[14] = z;
        mt[15] = 1;

        return mt;
    }
}
