/*
 * Holds the lighting values and a projection frustum matrix, either given by the caller or filled
 * with fixed defaults.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

import com.ixsalor.CommonClass.GeometryUtil.Mat;

public class Unif {

    public float[] Diffuse;
    public float[] Specular;
    public float Shines;
    public float[] LightPos;

    public float[] Frustum;

    public Unif(float[] dif, float[] spe, float sha, float[] pos, float[] fru) {
        Diffuse = dif;
        Specular = spe;
        Shines = sha;
        LightPos = pos;
        Frustum = fru;
    }

    public Unif(float neary, float screenY) {
        Diffuse = new float[]{0.6f, 0.6f, 0.6f};
        Specular = new float[]{0.1f, 0.1f, 0.1f};
        Shines = 1.0f;
        LightPos = new float[]{0.0f, 0.0f, 10.0f};
        // Ogu.Line multiplies this matrix with the gaze matrix and inverts it to turn screen
        // points into rays, so it must match the projection used for drawing.
        Frustum = Mat.fru4(2*neary/screenY, -2*neary/screenY, 2, -2, 9.9f, 9000);
    }
}
