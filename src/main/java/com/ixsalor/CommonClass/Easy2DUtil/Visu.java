/*
 * Describes one look an object can take: colour, texture and mesh names, size and scale, plus the
 * radii that Easy2DView uses for crush overlap and touch hits, where a rad_crush of 0 leaves the
 * object out of crush checks. The mesh-map constructors derive the scale from the mesh bounds
 * through size2scl, and the two-radius constructor makes a look that has only radii.
 */
package com.ixsalor.CommonClass.Easy2DUtil;

import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.HashMap;

public class Visu { //1個の物体はMonoクラスであり, 1個のリアルな形はVisuクラスである.
    public float[] col; //r,g,b
    public String tex, mesh; //texture, mesh
    public float size, rad_crush, rad_touch;
    public float[] scl;
    public Visu (float[] c, String t, String m, float s, float rc, float rt, float[] sc) {
        col=c; tex=t; mesh=m; size=s; rad_crush=rc; rad_touch=rt; scl=sc;
    }
    public Visu (float[] c, String t, String m, float s, float rc, float rt, HashMap<String, Mesh> md) {
        this(c,t,m,s,rc,rt, size2scl(m,s,md));
    }
    public Visu (float r, float g, float b, String t, String m, float s, float rc, float rt, HashMap<String, Mesh> md) {
        this(new float[] {r,g,b}, t, m, s, rc, rt, size2scl(m,s,md));
    }
    public Visu (float r, float g, float b, String t, String m, float s, float rcrt, HashMap<String, Mesh> md) {
        this(new float[] {r,g,b}, t, m, s, rcrt,rcrt, size2scl(m,s,md));
    }
    public Visu (float rc, float rt) {this(new float[] {0,0,0}, null, null, 0, rc, rt, new float[] {1,1,1});}
    /**
     * The mesh name must exist in md. The scale is size divided by the largest component of
     * max()-min(), applied evenly on all three axes: bounds spanning 2, 4 and 1 with size 40 give
     * a scale of 10 on each axis.
     */
    public static float[] size2scl(String mesh, float size, HashMap<String, Mesh> md) {
        Mesh mes = md.get(mesh);
        float scl = size/Uiu.max(Vec.mns(mes.max(), mes.min())); return new float[] {scl, scl, scl};
    }
}
