/*
 * Builds a map of named meshes from an array of Args records, and supplies the geometry for
 * picking points on screen. argsary2meshdic makes repeated passes over the array. Each pass builds
 * only the records whose referenced meshes already exist, until the map holds one mesh for each
 * record with gidx 0. atu_gaze turns the UI rotation angles into a camera placed around a point.
 * Line turns a pixel into a world-space ray through the inverse of frustum times gaze matrix, and
 * isc and dst intersect or measure against that ray.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Ogu {

    // Create Mesh Dictionary
    public static HashMap<String, Mesh> argsary2meshdic(Args[] argsary) {

        HashMap<String, Mesh> meshdic = new HashMap<>();
        HashMap<String, Mesh> drawDic;
        ArrayList<Mesh.Mref> mrefLis;

        for (;;) {
            // The loop ends once the map holds as many meshes as there are records with gidx 0.
            if (meshdic.size() >= (int) Arrays.stream(argsary).filter(r -> r.gidx == 0).count()) break;

            drawDic = new HashMap<>();
            // i advances by gcnt, so each group of gcnt consecutive records is handled once,
            // through its first record.
            for (int i = 0; i < argsary.length;) {
                Args a = argsary[i];

                // A name built in an earlier pass is skipped along with its whole group.
                if (meshdic.get(a.name) != null) {
                    i += a.gcnt;
                    continue;
                }

                switch (a.type) {
                    case 0: drawDic.put(a.name, Mesh.cyl(a.tzxy, a.i0, a.f0, a.f1)); break;
                    case 1: drawDic.put(a.name, Mesh.box(a.tzxy, a.i0)); break;
                    case 2: drawDic.put(a.name, Mesh.sph(a.tzxy, a.f0, a.f1, a.i0, a.f2, a.f3, a.i1)); break;
                    case 3: drawDic.put(a.name, Mesh.oct(a.tzxy, a.i0)); break;
                    case 4: drawDic.put(a.name, Mesh.con(a.tzxy, a.i0, a.f0, a.f1)); break;
                    case 5: drawDic.put(a.name, Mesh.tor(a.tzxy, a.i2, a.f0, a.f1, a.i0, a.f2, a.f3, a.i1)); break;
                    case 6: drawDic.put(a.name, Mesh.san(a.tzxy, a.i0)); break;
                    case 7: drawDic.put(a.name, Mesh.elb(a.tzxy, a.i2, a.f0, a.f1, a.i0)); break;
                    case 8: drawDic.put(a.name, Mesh.pol(a.tzxy, a.v0, a.v1, a.v2)); break;

                    // Type 10 combines the meshes named by rn in each of the group's gcnt records,
                    // each placed by a Loca built from that record's fields.
                    case 10:
                        mrefLis = new ArrayList<>();
                        for (int j = 0; j < a.gcnt; j++) {
                            Args q = argsary[i + j];
                            if (meshdic.get(q.rn) != null) {
                                Mesh m = meshdic.get(q.rn);
                                Loca l = new Loca(q.v0, q.f0, q.f1, q.f2, q.m0, q.v1);
                                mrefLis.add(new Mesh.Mref(m, l));
                            }
                        }
                        // The combined mesh is built only when every referenced mesh already
                        // exists; otherwise it is retried in a later pass.
                        if (mrefLis.size() == a.gcnt)
                            drawDic.put(a.name, Mesh.wld(a.tzxy, mrefLis.toArray(new Mesh.Mref[mrefLis.size()])));
                        break;
                }
                i += a.gcnt;
            }

            // A pass that builds nothing means the remaining references can never resolve, so null
            // is returned instead of looping forever.
            if (drawDic.size() == 0) return null;
            // New meshes are merged only after the pass ends, so a type 10 group sees only meshes
            // from earlier passes.
            meshdic.putAll(drawDic);
        }
        return meshdic;
    }

    // Create Gaze. Returns Gaze
    // Aim to the ui_rotation.
    public static Gaze atu_gaze(float dist, float[] poiArr) {

        float[] rads = Uiu.atu();

        float[] rotX = Mat.rot4("X", rads[0]);
        float[] rotY = Mat.rot4("Y", rads[1]);
        float[] rotation = Mat.m4m4(rotY, rotX);

        float[] cen = {0f, 0f, -1f};
        // The rotated -Z axis is the viewing direction; zero angles give {0, 0, -1}.
        float[] direction = Mat.m4v3(rotation, cen);
        // An empty point array means the origin.
        if (poiArr.length == 0) poiArr = new float[]{0, 0, 0};
        // The camera sits dist units back along the direction from the point; for example, zero
        // angles, dist 10 and the origin give {0, 0, 10}.
        float[] center = Vec.pls(Vec.scl(direction, -dist), poiArr);
        return new Gaze(center, rads[2], rads[0], rads[1]);
    }

    // Extracts the direction vector from atu (UI rotation parameters). Returns float[3] (3D vector)
    public static float[] atu_evu() {
        float[] rads = Uiu.atu();
        float[] rotX = Mat.rot4("X", rads[0]);
        float[] rotY = Mat.rot4("Y", rads[1]);
        float[] rotation = Mat.m4m4(rotY, rotX);
        float[] cen = {0f, 0f, -1f};
        return Mat.m4v3(rotation, cen);
    }

    // Line. Contains the start point coordinate and end point coordinate of the line.
    public static class Line {
        public float[] ps;
        public float[] pe;

        public Line(float[] p0, float[] p1) {
            ps = p0;
            pe = p1;
        }

        // Create an imaginary line from a point on the screen
        public Line(float x, float y, int w, int h, Gaze gaze, Unif unif) {

            // Maps the pixel to normalized device coordinates with y flipped; for example, w = 800
            // and x = 400 give 0, and y = 0 gives 1.
            float xx = x/(w/2f) - 1;
            float yy = 1 - y/(h/2f);

            // Inverting projection times view takes clip coordinates back to world space.
            float[] inverseMatrix = Mat.inv4(Mat.m4m4(unif.Frustum, gaze.m4p));
            // Depths -1 and 1 are the near and far clip planes, so the line runs through the pixel
            // from near to far.
            float[] pointStart = {xx, yy, -1, 1};
            float[] pointEnd = {xx, yy, 1, 1};

            float[] start = Vec.v43(Mat.m4v4(inverseMatrix, pointStart));
            float[] end = Vec.v43(Mat.m4v4(inverseMatrix, pointEnd));

            this.ps = start;
            this.pe = end;
        }
    }

    // Plane. The origin indicates any point (vector) on the plane, and n is the normal vector.
    public static class Face {
        public float[] o;
        public float[] n;

        public Face(float[] o, float[] n) {
            this.o = o;
            this.n = n;
        }
    }

    // Calculates the intersection of the imaginary plane and the line. Returns a 3D point vector
    public static float[] isc(Line line, Face face) {

        float[] u, v, w;
        float sn, sm, si;
        u = Vec.mns(line.pe, line.ps);
        w = Vec.mns(line.ps, face.o);
        v = Vec.mns(line.pe, face.o);

        sn = Vec.dot(face.n, w);
        sm = Vec.dot(face.n, v);

        // si is the fraction from ps to pe where the signed plane distances sn and sm cross zero;
        // for example, sn = 2 and sm = -2 give 0.5. The result is not clamped to the segment, and
        // a line parallel to the plane makes sn equal sm.
        si = sn/(sn-sm);
        return Vec.pls(line.ps, Vec.scl(u, si));
    }

    // Calculate the distance between the specified float[3] point and the line
    public static float dst(Line line, float[] point) {

        float[] pick = Vec.mns(point, line.ps);
        float[] unit = Vec.uni(Vec.mns(line.pe, line.ps));
        // tt is the length of the point's projection on the line, fut is the foot of the
        // perpendicular, and the distance is measured from the point to fut.
        float tt = Vec.dot(pick, unit);
        float[] fut = Vec.pls(line.ps, Vec.scl(unit, tt));
        return Vec.abs(Vec.mns(point, fut));
    }
}
