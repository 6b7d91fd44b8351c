/*
 * Operates on 3D vectors stored as float[3], providing arithmetic, dot and cross products, length
 * and normalisation, plane normals, angles in degrees, and conversion to and from homogeneous
 * float[4] for use with Mat. It also derives pitch (rotX) and heading (rotY) of a direction. Every
 * vector result is a newly allocated array. The one-argument rotY reads and writes the static
 * last_rotY, so its result depends on earlier calls.
 */
package com.ixsalor.CommonClass.GeometryUtil;

import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

public class Vec {
    //v, vec => float[3]

    public static float[] mns(float[] vec1, float[] vec2) {
        return new float[]{
                vec1[0] - vec2[0],
                vec1[1] - vec2[1],
                vec1[2] - vec2[2]
        };
    }

    public static float[] pls(float[] vec1, float[] vec2) {
        return new float[]{
                vec1[0] + vec2[0],
                vec1[1] + vec2[1],
                vec1[2] + vec2[2]
        };
    }

    public static float dot(float[] vec1, float[] vec2) {
        return (vec1[0] * vec2[0] + vec1[1] * vec2[1] + vec1[2] * vec2[2]);
    }

    public static float[] crs(float[] vec1, float[] vec2) {
        return new float[]{
                vec1[1] * vec2[2] - vec1[2] * vec2[1],
                vec1[2] * vec2[0] - vec1[0] * vec2[2],
                vec1[0] * vec2[1] - vec1[1] * vec2[0],
        };
    }

    public static float[] nor(float[] p1, float[] p2, float[] p3) {
        //get unit normal vector
        float[] p1p2 = Vec.mns(p2, p1);
        // The normal is oriented by the right-hand rule from p1→p2 to p1→p3, so counterclockwise
        // points in the XY plane give (0,0,1). Collinear or repeated points give a zero cross
        // product, which uni turns into NaN.
        float[] p1p3 = Vec.mns(p3, p1);
        return Vec.uni(Vec.crs(p1p2, p1p3));
    }

    public static float[] scl(float[] vec, float scalar) {
        return new float[]{
                vec[0] * scalar,
                vec[1] * scalar,
                vec[2] * scalar
        };
    }

    public static float abs(float[] vec) {
        return (float) Math.sqrt(vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
    }

    public static float[] uni(float[] vec) {
        // A zero vector has length 0, and 0/0 makes every component NaN.
        float abs = abs(vec);
        return new float[]{
                vec[0] / abs,
                vec[1] / abs,
                vec[2] / abs
        };
    }

    public static float[] inv(float[] vec) {
        return new float[]{
                -1 * vec[0],
                -1 * vec[1],
                -1 * vec[2]
        };
    }

    public static float[] v34(float[] vec3) {
        return new float[]{
                vec3[0],
                vec3[1],
                vec3[2],
                1
        };
    }

    /**
     * Performs the perspective divide and undoes v34 when w = 1; w = 0 gives infinite or NaN
     * components.
     */
    public static float[] v43(float[] vec4) {
        return new float[]{
                vec4[0] / vec4[3],
                vec4[1] / vec4[3],
                vec4[2] / vec4[3]
        };
    }

    public static float ang(float[] vec1, float[] vec2) {
        float cos = Vec.dot(vec1, vec2) / Vec.abs(vec1) / Vec.abs(vec2);
        // Rounding can push the ratio slightly past ±1, where acos would return NaN, so it is
        // clamped.
        if (cos > 1) cos = 1;
        if (cos < -1) cos = -1;
        // 57.295776 is 180/π, so the result is in degrees within [0, 180].
        return (float) Math.acos(cos) * 57.295776f;
    }

    public static float[] copy(float[] vec) {
        return new float[]{
                vec[0],
                vec[1],
                vec[2]
        };
    }

    public static float rotX(float[] vec) {
        //ベクトルのｘ軸回転角度を算出する
        float[] u = uni(vec);
        // Gives pitch in degrees within [-90, 90], with positive y giving negative angles; for
        // example, (0,1,1) yields -45.
        return (float) (-1 * Math.asin(u[1]) * 180 / Math.PI);
    }

    /**
     * Holds the last heading returned by the one-argument rotY and is shared by every caller of
     * that overload.
     */
    public static float last_rotY = 0;
    public static float rotY(float[] vec, float lastRotY) {
        //ベクトルのy軸回転角度を算出する
        float[] u = uni(vec);
        // A vertical vector has no horizontal part to define a heading, so the caller's previous
        // heading is returned instead.
        if (Math.abs(rotX(u)) >= 90) return lastRotY;

        float[] head = new float[]{u[0], 0, u[2]};
        // The heading is the angle between the horizontal projection and +Z, signed by x: (1,0,1)
        // gives 45 and (-1,0,1) gives -45. x = 0 takes the negative sign, so (0,0,-1) gives -180.
        return (float) (Math.acos(dot(uni(head), new float[]{0, 0, 1})) * 180 / Math.PI * (u[0] > 0 ? 1 : -1));
    }

    /**
     * Passes last_rotY as the fallback and then stores the result, so a vertical vector repeats
     * the previous heading.
     */
    public static float rotY(float[] vec) {
        //ベクトルのy軸回転角度を算出する
        last_rotY = rotY(vec, last_rotY);
        return last_rotY;
    }

    public static void log(String tag, float[] vec) {
        Uiu.log("%s [ %.2f, %.2f, %.2f ]", tag, vec[0], vec[1], vec[2]);
    }
}
