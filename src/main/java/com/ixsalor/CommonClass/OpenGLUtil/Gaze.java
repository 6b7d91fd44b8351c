/*
 * Builds a pair of matrices from a position and three angles, negating all of them before
 * composing translation and rotations. m4n holds the rotations without the translation.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;

public class Gaze {
    public float[] m4p;
    public float[] m4n;

    private void set_matrix(final float[] position, final float lotZ, final float lotX, final float lotY) {
        float[] pos_mat = Mat.tra4(-position[0], -position[1], -position[2]);
        float[] roty_mat = Mat.rot4("Y", -lotY);
        float[] rotx_mat = Mat.rot4("X", -lotX);
        float[] rotz_mat = Mat.rot4("Z",  -lotZ);
        // The negated-position translation is innermost, wrapped by the Y, then X, then Z rotation
        // in that nesting.
        m4p = Mat.m4m4(rotz_mat, Mat.m4m4(rotx_mat, Mat.m4m4(roty_mat, pos_mat)));
        m4n = Mat.m4m4(rotz_mat, Mat.m4m4(rotx_mat, roty_mat));
    }
    public Gaze(final float[] position, final float lotZ, final float lotX, final float lotY) {
        set_matrix(position, lotZ, lotX, lotY);
    }

    public Gaze(final float[] position, float[] angVec, final float lotZ) {
        // Both angles are adjusted here and negated again in set_matrix, so X ends as
        // Vec.rotX(angVec) and Y as -(Vec.rotY(angVec)+180); for a rotY of 30 the Y rotation is
        // -210.
        set_matrix(position, lotZ, -Vec.rotX(angVec), Vec.rotY(angVec)+180);
    }

    public Gaze() {
        m4p = Mat.uni4();
        m4n = Mat.uni4();
    }

    /**
     * Keeps the caller's arrays by reference, so later changes to them show here.
     */
    public Gaze(final float[] viewMatrix, final float[] rotationMatrix) {
        this.m4p = viewMatrix;
        this.m4n = rotationMatrix;
    }
}
