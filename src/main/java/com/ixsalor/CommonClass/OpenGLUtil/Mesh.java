/*
 * Builds indexed triangle meshes for rendering. A Mesh holds a list of Vert records (position,
 * normal, texture coordinate, index) and a list of Trgl triples that point into that list by
 * position. Each static shape builder adds vertices so that a vertex's idx equals its list
 * position. Where a corner needs different normals on different faces, the builder gives each face
 * its own copy of that corner. Every builder ends by handing its vertices to verts_adjust_tex,
 * which overwrites the texture coordinates with a planar projection scaled to the mesh's own
 * extent, so positions must be final before that call. wld joins several placed meshes into one by
 * shifting indices by the running vertex count.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;

public class Mesh {
    /**
     * Trgl entries index this list by position, and wld also adds offsets to idx, so each vertex's
     * idx must equal its position here.
     */
    public ArrayList<Vert> verts;
    /**
     * Each triangle's three ints are positions in verts.
     */
    public ArrayList<Trgl> trgls;

    public Mesh(ArrayList<Vert> verts, ArrayList<Trgl> trgls) {this.verts = verts; this.trgls = trgls;}

    /**
     * Component-wise upper corner of the bounding box. It starts from a copy of the first
     * position, so the first vertex's own array is never written to. An empty verts list makes
     * get(0) throw IndexOutOfBoundsException.
     */
    public float[] max() {
        float[] outpMax = Vec.copy(this.verts.get(0).pos);
        for (Vert vert : this.verts) {
            if (vert.pos[0] > outpMax[0]) {outpMax[0] = vert.pos[0];}
            if (vert.pos[1] > outpMax[1]) {outpMax[1] = vert.pos[1];}
            if (vert.pos[2] > outpMax[2]) {outpMax[2] = vert.pos[2];}
        }
        return outpMax;
    }

    /**
     * Component-wise lower corner, built the same way as max, with the same failure on an empty
     * list.
     */
    public float[] min() {
        float[] outpMin = Vec.copy(this.verts.get(0).pos);
        for (Vert vert : this.verts) {
            if (vert.pos[0] < outpMin[0]) {outpMin[0] = vert.pos[0];}
            if (vert.pos[1] < outpMin[1]) {outpMin[1] = vert.pos[1];}
            if (vert.pos[2] < outpMin[2]) {outpMin[2] = vert.pos[2];}
        }
        return outpMin;
    }

    /**
     * Prints every vertex's pos, nor and two tex values, then every triangle with a running
     * counter that matches its list position.
     */
    public static void logd_mesh(Mesh inpt_mesh) {
        for (Vert vert : inpt_mesh.verts) {
            Vec.log("Vidx " + vert.idx + " pos", vert.pos);
            Vec.log("Vidx " + vert.idx + " nor", vert.nor);
            Uiu.log("Vidx %d tex [ %.2f , %.2f ]", vert.idx, vert.tex[0], vert.tex[1]);
        }
        int tidx = 0;
        for (Trgl trgl : inpt_mesh.trgls) {Uiu.log("Tidx %d [ %d %d %d ]", tidx, trgl.ele0, trgl.ele1, trgl.ele2); tidx ++;}
    }

    //====================================================== textured 3D meshes

    public static class Mref {
        /**
         * The shape to be placed.
         */
        public Mesh mesh;
        /**
         * Placement applied by wld: m4p is used for positions, m4n for normals.
         */
        public Loca loca;
        public Mref(Mesh mesh, Loca loca) {this.mesh = mesh; this.loca = loca;}
    }
    /**
     * Concatenates the meshes into one. Each vertex's pos goes through mref.loca.m4p and its nor
     * through mref.loca.m4n, and tex is copied into a new array so later texture writes leave the
     * source meshes alone. With a null inpt_text the copied texture coordinates are kept;
     * otherwise they are recomputed over the whole combined mesh.
     */
    public static Mesh wld(float[] inpt_text, Mref[] inpt_mrefs) {
        ArrayList<Vert> worldVerts = new ArrayList<Vert>();
        ArrayList<Trgl> worldTrgls = new ArrayList<Trgl>();
        // Running count of vertices already added. For meshes of 4 and then 3 vertices, the second
        // mesh's triangle (0,1,2) becomes (4,5,6).
        int vOffset = 0;
        for (Mref mref : inpt_mrefs) {
            // Adds vOffset to idx rather than to a counter, so this relies on each source vertex's
            // idx equaling its position.
            for (Vert vert : mref.mesh.verts) {worldVerts.add(new Vert(
                vert.idx + vOffset,
                Mat.m4v3(mref.loca.m4p, vert.pos),
                Mat.m4v3(mref.loca.m4n, vert.nor),
                new float[]{vert.tex[0], vert.tex[1]}
            ));}
            for (Trgl trgl : mref.mesh.trgls) {worldTrgls.add(new Trgl(
                trgl.ele0 + vOffset,
                trgl.ele1 + vOffset,
                trgl.ele2 + vOffset
            ));}
            // Advanced only after both loops, so this mesh's triangles still use the offset its
            // own vertices were given.
            vOffset = vOffset + mref.mesh.verts.size();
        }
        return inpt_text == null ? new Mesh(worldVerts, worldTrgls) : 
                                   new Mesh(verts_adjust_tex(worldVerts, inpt_text), worldTrgls);
    }

    /**
     * Grid of points on the unit sphere, with sl_nu steps from air0 to air1 about X and st_nu
     * steps from abo0 to abo1 about Y. Both counts must be positive, because they divide the angle
     * spans.
     */
    public static Mesh sph(float[] inpt_text, float air0, float air1, int sl_nu, float abo0, float abo1, int st_nu) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float sl_st = (air1 - air0) / sl_nu;
        float st_st = (abo1 - abo0) / st_nu;
        for (int iSl = 0; iSl <= sl_nu; iSl++) {
            for (int iSt = 0; iSt <= st_nu; iSt++) {
                // Rotates the unit Z vector by the step's angles. Rotation keeps length 1, so the
                // same array also serves as the normal.
                float[] posi = Mat.m4v3(
                    Mat.m4m4(Mat.rot4("Y", abo0 + iSt * st_st), Mat.rot4("X", -(air0 + iSl * sl_st))), 
                    new float[]{0, 0, 1}
                );
                // Each row holds st_nu+1 vertices. The last column repeats the angle abo1 instead
                // of reusing column 0, so open spans and full turns are built the same way.
                verts.add(new Vert(iSl * (st_nu + 1) + iSt, posi, posi));
            }

        }
        // Two triangles per grid cell. With st_nu=2 the row width is 3, and cell (0,0) gives ll=0,
        // lh=1, hl=3, hh=4, producing triangles (0,1,3) and (4,3,1).
        for (int iSl = 0; iSl < sl_nu; iSl++) {
            for (int iSt = 0; iSt < st_nu; iSt++) {
                int ll = iSl * (st_nu + 1) + iSt;
                int lh = iSl * (st_nu + 1) + iSt + 1;
                int hl = iSl * (st_nu + 1) + (st_nu + 1) + iSt;
                int hh = iSl * (st_nu + 1) + (st_nu + 1) + iSt + 1;
                trgls.add(new Trgl(ll, lh, hl));
                trgls.add(new Trgl(hh, hl, lh));
            }
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * Cube spanning -1 to +1 built from the first inpt_faces faces of elems. The valid range is 0
     * to 6; a larger value indexes past the tables and throws.
     */
    public static Mesh box(float[] inpt_text, int inpt_faces) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        // The eight corners. Vertices share these row arrays instead of copying them, so changing
        // one vertex's pos changes every vertex built from that corner.
        float[][] coords = new float[][]{
            new float[]{-1, -1, -1},
            new float[]{-1, +1, -1},
            new float[]{+1, +1, -1},
            new float[]{+1, -1, -1},
            new float[]{-1, -1, +1},
            new float[]{-1, +1, +1},
            new float[]{+1, +1, +1},
            new float[]{+1, -1, +1}
        };
        // Four corner indices per face, in the order the two triangles below expect. Row ff pairs
        // with norms[ff].
        int[][] elems = new int[][]{
            new int[]{0, 3, 7, 4},
            new int[]{1, 5, 6, 2},
            new int[]{0, 4, 5, 1},
            new int[]{2, 6, 7, 3},
            new int[]{0, 1, 2, 3},
            new int[]{4, 7, 6, 5}
        };
        float[][] norms = new float[][]{
            new float[]{0, -1, 0},
            new float[]{0, +1, 0},
            new float[]{-1, 0, 0},
            new float[]{+1, 0, 0},
            new float[]{0, 0, -1},
            new float[]{0, 0, +1}
                
        };
        // Every face gets four vertices of its own so that each carries its face normal. For ff=1,
        // vertices 4 to 7 are corners 1, 5, 6, 2 with normal +Y, and the triangles are (4,5,6) and
        // (6,7,4).
        for (int ff = 0; ff < inpt_faces; ff++) {
            int vv = ff * 4;
            for (int ii = 0; ii < 4; ii++) {verts.add(new Vert(vv + ii, coords[elems[ff][ii]], norms[ff]));}
            trgls.add(new Trgl(vv, vv + 1, vv + 2));
            trgls.add(new Trgl(vv + 2, vv + 3, vv));
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * Double pyramid with apexes at y=±1 over a square ring of corners at x,z=±1. Only the first
     * inpt_faces of the 8 faces are built.
     */
    public static Mesh oct(float[] inpt_text, int inpt_faces) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float[][] coords = new float[][]{
            new float[]{0, +1, 0},
            new float[]{0, -1, 0},
            new float[]{-1, 0, -1},
            new float[]{-1, 0, +1},
            new float[]{+1, 0, +1},
            new float[]{+1, 0, -1}
        };
        int[][] elems = new int[][]{
            new int[]{0, 2, 3},
            new int[]{0, 3, 4},
            new int[]{0, 4, 5},
            new int[]{0, 5, 2},
            new int[]{1, 5, 4},
            new int[]{1, 4, 3},
            new int[]{1, 3, 2},
            new int[]{1, 2, 5}
        };
        // Three unshared vertices per face, so the face normal is flat.
        for (int ff = 0; ff < inpt_faces; ff++) {
            int vv = ff * 3;
            // The two edges leave the first listed corner, so the order inside each elems row
            // decides which way norm faces.
            float[] line0 = Vec.mns(coords[elems[ff][1]], coords[elems[ff][0]]);
            float[] line1 = Vec.mns(coords[elems[ff][2]], coords[elems[ff][0]]);
            float[] norm = Vec.uni(Vec.crs(line0, line1));
            for (int ii = 0; ii < 3; ii++) {verts.add(new Vert(vv + ii, coords[elems[ff][ii]], norm));}
            trgls.add(new Trgl(vv, vv + 1, vv + 2));
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * Unit-radius cylinder from y=-1 to y=+1 covering angles inpt_orig to inpt_dest in degrees,
     * split into inpt_sarc steps. Vertices 0 and 1 are the top and bottom cap centres.
     */
    public static Mesh cyl(float[] inpt_text, int inpt_sarc, float inpt_orig, float inpt_dest) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float[] norm_lo = new float[]{0, -1, 0};
        float[] norm_hi = new float[]{0, +1, 0};
        float[] tang_dr = new float[]{1, 0, 0};
        float[] tang_up = new float[]{0, 0, 1};
        float[] vert_hh = new float[]{0, 1, 0};
        float[] vert_ll = new float[]{0, -1, 0};
        verts.add(new Vert(0, vert_hh, norm_hi));
        verts.add(new Vert(1, vert_ll, norm_lo));
        // Four vertices per step at index 2+4*iSarc: cap-top and cap-bottom with normals ±Y, then
        // the same two points again with the radial normal for the side wall. At 90 degrees,
        // norm_sa is (0,0,1) and the rim points are (0,1,1) and (0,-1,1).
        for (int iSarc = 0; iSarc <= inpt_sarc; iSarc++) {
            int vOffs = iSarc * 4;
            double idx_arc = inpt_orig + iSarc * ((inpt_dest - inpt_orig) / inpt_sarc);
            float[] norm_sa = Vec.pls(
                Vec.scl(tang_dr, (float)(Math.cos(idx_arc * Math.PI / 180))),
                Vec.scl(tang_up, (float)(Math.sin(idx_arc * Math.PI / 180)))
            );
            // Scale 1 keeps the radius at 1.
            float[] vert_hc = Vec.pls(vert_hh, Vec.scl(norm_sa, 1));
            float[] vert_lc = Vec.pls(vert_ll, Vec.scl(norm_sa, 1));
            verts.add(new Vert(2 + vOffs, vert_hc, norm_hi));
            verts.add(new Vert(3 + vOffs, vert_lc, norm_lo));
            verts.add(new Vert(4 + vOffs, vert_hc, norm_sa));
            verts.add(new Vert(5 + vOffs, vert_lc, norm_sa));
        }
        for (int iSarc = 0; iSarc < inpt_sarc; iSarc++) {
            int vOffs = iSarc * 4;
            int hh_tp = 0;
            int ll_bt = 1;
            // cap and side vertices of this step; the next step lies 4 indices further
            int cap_hi = 2 + vOffs;
            int cap_lo = 3 + vOffs;
            int side_hi = 4 + vOffs;
            int side_lo = 5 + vOffs;
            int cap_hi_nx = cap_hi + 4;
            int cap_lo_nx = cap_lo + 4;
            int side_hi_nx = side_hi + 4;
            int side_lo_nx = side_lo + 4;
            // Per step, in order: one top-cap fan triangle, one bottom-cap fan triangle, and two
            // side triangles joining this step to the next.
            trgls.add(new Trgl(hh_tp, cap_hi_nx, cap_hi));
            trgls.add(new Trgl(ll_bt, cap_lo, cap_lo_nx));
            trgls.add(new Trgl(side_hi, side_lo_nx, side_lo));
            trgls.add(new Trgl(side_lo_nx, side_hi, side_hi_nx));
        }
        // Spans below 360 leave an open wedge, so two flat walls are added from the centre axis to
        // the first and last rim edges. Their vertex indices continue from NN_off, which equals
        // the vertex count so far; for inpt_sarc=4 that is 22.
        if (inpt_dest - inpt_orig < 360) {
            int NN_off = (inpt_sarc + 1) * 4 + 2;
            // Index 4 is the first step's side-top vertex, so this pairs +Y with the radial
            // direction at inpt_orig.
            float[] norm_orig = Vec.crs(norm_hi, verts.get(0 + 4).nor);
            verts.add(new Vert(0 + NN_off, verts.get(0).pos, norm_orig));
            verts.add(new Vert(1 + NN_off, verts.get(1).pos, norm_orig));
            verts.add(new Vert(2 + NN_off, verts.get(2).pos, norm_orig));
            verts.add(new Vert(3 + NN_off, verts.get(3).pos, norm_orig));
            trgls.add(new Trgl(0 + NN_off, 2 + NN_off, 1 + NN_off));
            trgls.add(new Trgl(1 + NN_off, 2 + NN_off, 3 + NN_off));
            // Position of the last step's cap-top vertex. Offsets +2 and +3 from it are that
            // step's side-top and side-bottom vertices.
            int idx_dest_site = inpt_sarc * 4 + 2;
            // Uses -Y instead of +Y, so this wall's normal comes out of the opposite cross-product
            // order from the first wall's.
            float[] norm_dest = Vec.crs(norm_lo, verts.get(idx_dest_site + 3).nor);
            verts.add(new Vert(4 + NN_off, verts.get(0).pos, norm_dest));
            verts.add(new Vert(5 + NN_off, verts.get(1).pos, norm_dest));
            verts.add(new Vert(6 + NN_off, verts.get(idx_dest_site + 2).pos, norm_dest));
            verts.add(new Vert(7 + NN_off, verts.get(idx_dest_site + 3).pos, norm_dest));
            trgls.add(new Trgl(0 + NN_off + 4, 1 + NN_off + 4, 2 + NN_off + 4));
            trgls.add(new Trgl(1 + NN_off + 4, 3 + NN_off + 4, 2 + NN_off + 4));
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * Cone with apex (0,1,0) over a radius-1 rim at y=-1, from inpt_orig to inpt_dest in degrees.
     * Vertex 0 is the base centre, and each step adds three vertices at 1+3*iSarc: apex, side rim
     * and base rim.
     */
    public static Mesh con(float[] inpt_text, int inpt_sarc, float inpt_orig, float inpt_dest) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float[] vert_hh = new float[]{0, 1, 0};
        float[] vert_ll = new float[]{0, -1, 0};
        float[] norm_nn = new float[]{0, -1, 0};
        verts.add(new Vert(0, vert_ll, norm_nn));
        // inpt_sarc must be positive; a zero count makes this a float division by zero.
        float spacing = (inpt_dest - inpt_orig) / inpt_sarc;
        for (int iSarc = 0; iSarc <= inpt_sarc; iSarc++) {
            int vOffs = iSarc * 3;
            float deg_arc = inpt_orig + iSarc * spacing;
            float[] vert_oo = Vec.pls(vert_ll, new float[]{0, 0, 1});
            vert_oo = Mat.m4v3(Mat.rot4("Y", deg_arc), vert_oo);
            // Converts atan(1/2) from radians to degrees before passing it to rot4. The value is
            // the side's tilt, a rim radius of 1 over a height of 2.
            float deg_high = (float)(-Math.atan(1f / 2) * 180 / Math.PI);
            float[] side_oo = new float[]{0, 0, 1};
            side_oo = Mat.m4v3(Mat.rot4("X", deg_high), side_oo);
            float[] norm_H = side_oo;
            // The apex copy is turned half a step further, so each side triangle's apex normal
            // points at the middle of that triangle.
            norm_H = Mat.m4v3(Mat.rot4("Y", spacing / 2 + deg_arc), norm_H);
            float[] norm_S = side_oo;
            norm_S = Mat.m4v3(Mat.rot4("Y", deg_arc), norm_S);
            verts.add(new Vert(1 + vOffs, vert_hh, norm_H));
            verts.add(new Vert(2 + vOffs, vert_oo, norm_S));
            verts.add(new Vert(3 + vOffs, vert_oo, norm_nn));
        }
        for (int iSarc = 0; iSarc < inpt_sarc; iSarc++) {
            int vOffs = iSarc * 3;
            // The side triangle joins this step's apex and rim to the next step's side rim at +3.
            // The base triangle fans from vertex 0 across the two base-rim vertices.
            trgls.add(new Trgl(1 + vOffs, 2 + vOffs, 2 + vOffs + 3));
            trgls.add(new Trgl(0, 3 + vOffs + 3, 3 + vOffs));
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * Torus whose ring radius is inpt_orig/10 and whose tube radius is 1. The hi angles sweep
     * around Y and the lo angles go around the tube; each range is split into its own step count.
     */
    public static Mesh tor(float[] inpt_text, int inpt_orig, float inpt_hiar0, float inpt_hiar1, int inpt_hist,
                                                                     float inpt_loar0, float inpt_loar1, int inpt_lost) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float hiar_st = (inpt_hiar1 - inpt_hiar0) / inpt_hist;
        float loar_st = (inpt_loar1 - inpt_loar0) / inpt_lost;
        for (int iHs = 0; iHs <= inpt_hist; iHs++) {
            float[] hiar_ma = Mat.rot4("Y", inpt_hiar0 + iHs * hiar_st);
            // Tube centre for this sweep step. With inpt_orig=30 the centre sits 3 from the axis,
            // so the surface spans radius 2 to 4.
            float[] hiar_or = Mat.m4v3(hiar_ma, new float[]{0, 0, inpt_orig / 10f});
            for (int iLs = 0; iLs <= inpt_lost; iLs++) {
                float[] loar_ma = Mat.rot4("X", inpt_loar0 + iLs * loar_st);
                // Unit direction from the tube centre. It is added to give the position and is
                // kept as the normal.
                float[] lopo_pp = Mat.m4v3(Mat.m4m4(hiar_ma, loar_ma), new float[]{0, 0, 1});
                float[] vert_pp = Vec.pls(hiar_or, lopo_pp);
                verts.add(new Vert(iHs * (inpt_lost + 1) + iLs, vert_pp, lopo_pp));
            }
        }
        for (int iHs = 0; iHs < inpt_hist; iHs++) {
            for (int iLs = 0; iLs < inpt_lost; iLs++) {
                int ll = iHs * (inpt_lost + 1) + iLs;
                int lh = iHs * (inpt_lost + 1) + iLs + 1;
                int hl = (iHs + 1) * (inpt_lost + 1) + iLs;
                int hh = (iHs + 1) * (inpt_lost + 1) + iLs + 1;
                // Each row is inpt_lost+1 wide. With inpt_lost=3, cell (0,0) gives triangles
                // (0,5,4) and (0,1,5). This winding runs the other way from sph's.
                trgls.add(new Trgl(ll, hh, hl));
                trgls.add(new Trgl(ll, lh, hh));
            }
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * Swept square tube: a 2-by-2 square centred at distance inpt_orig/10 on Z, rotated about Y
     * from inpt_orig0 to inpt_orig1 degrees in inpt_sarc steps.
     */
    public static Mesh elb(float[] inpt_text, int inpt_orig, float inpt_orig0, float inpt_orig1, int inpt_sarc) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float sarc_st = (inpt_orig1 - inpt_orig0) / inpt_sarc;
        // The four corners of the square lie at ±1 in y and z around this centre.
        float[] vert_ori = new float[]{0, 0, inpt_orig / 10f};
        float[] vert_aa = Vec.pls(vert_ori, new float[]{0, 1, 1});
        float[] vert_ba = Vec.pls(vert_ori, new float[]{0, 1, -1});
        float[] vert_bb = Vec.pls(vert_ori, new float[]{0, -1, -1});
        float[] vert_ab = Vec.pls(vert_ori, new float[]{0, -1, 1});
        float[] norm_a = new float[]{0, 1, 0};
        float[] norm_b = new float[]{0, -1, 0};
        float[] norm_aa = new float[]{0, 0, 1};
        float[] norm_bb = new float[]{0, 0, -1};
        // Eight vertices per step. Indices 0 to 3 are the top pair and bottom pair with ±Y
        // normals, which need no rotation about Y. Indices 4 to 7 repeat the corners with the
        // rotated ±Z normals of the outer and inner walls.
        for (int iSarc = 0; iSarc <= inpt_sarc; iSarc++) {
            int vOffs = iSarc * 8;
            float[] ma = Mat.rot4("Y", inpt_orig0 + iSarc * sarc_st);
            verts.add(new Vert(0 + vOffs, Mat.m4v3(ma, vert_aa), norm_a));
            verts.add(new Vert(1 + vOffs, Mat.m4v3(ma, vert_ba), norm_a));
            verts.add(new Vert(2 + vOffs, Mat.m4v3(ma, vert_bb), norm_b));
            verts.add(new Vert(3 + vOffs, Mat.m4v3(ma, vert_ab), norm_b));
            // Outer (+Z) and inner (-Z) wall normals turned with this step.
            float[] norm_c = Mat.m4v3(ma, norm_aa);
            float[] norm_d = Mat.m4v3(ma, norm_bb);
            verts.add(new Vert(4 + vOffs, Mat.m4v3(ma, vert_aa), norm_c));
            verts.add(new Vert(5 + vOffs, Mat.m4v3(ma, vert_ba), norm_d));
            verts.add(new Vert(6 + vOffs, Mat.m4v3(ma, vert_bb), norm_d));
            verts.add(new Vert(7 + vOffs, Mat.m4v3(ma, vert_ab), norm_c));
        }
        for (int iSarc = 0; iSarc < inpt_sarc; iSarc++) {
            int vOffs = iSarc * 8;
            // vertices of the next step lie 8 indices further
            int nOffs = vOffs + 8;
            // Two triangles per face per step: top (0,1), bottom (2,3), outer wall (4,7) and inner
            // wall (5,6), each joined to the next step's matching pair.
            trgls.add(new Trgl(0 + vOffs, 0 + nOffs, 1 + vOffs));
            trgls.add(new Trgl(1 + nOffs, 1 + vOffs, 0 + nOffs));
            trgls.add(new Trgl(2 + vOffs, 2 + nOffs, 3 + vOffs));
            trgls.add(new Trgl(3 + nOffs, 3 + vOffs, 2 + nOffs));
            trgls.add(new Trgl(7 + vOffs, 7 + nOffs, 4 + vOffs));
            trgls.add(new Trgl(4 + nOffs, 4 + vOffs, 7 + nOffs));
            trgls.add(new Trgl(5 + vOffs, 5 + nOffs, 6 + vOffs));
            trgls.add(new Trgl(6 + nOffs, 6 + vOffs, 5 + nOffs));
        }
        // Open sweeps get square end caps, with indices starting at NN_off, the current vertex
        // count; for inpt_sarc=2 the caps take indices 24 to 31.
        if (inpt_orig1 - inpt_orig0 < 360) {
            int NN_off = (inpt_sarc + 1) * 8;
            // Outer-wall normal crossed with +Y at the first step. The dest cap below uses the
            // reverse order, so the two caps face opposite ways.
            float[] norm_orig = Vec.crs(verts.get(0 + 4).nor, verts.get(0).nor);
            verts.add(new Vert(0 + NN_off, verts.get(0).pos, norm_orig));
            verts.add(new Vert(1 + NN_off, verts.get(1).pos, norm_orig));
            verts.add(new Vert(2 + NN_off, verts.get(2).pos, norm_orig));
            verts.add(new Vert(3 + NN_off, verts.get(3).pos, norm_orig));
            trgls.add(new Trgl(0 + NN_off, 1 + NN_off, 2 + NN_off));
            trgls.add(new Trgl(3 + NN_off, 0 + NN_off, 2 + NN_off));
            int idx_dest_site = inpt_sarc * 8;
            float[] norm_dest = Vec.crs(verts.get(0 + idx_dest_site).nor, verts.get(4 + idx_dest_site).nor);
            verts.add(new Vert(4 + NN_off, verts.get(0 + idx_dest_site).pos, norm_dest));
            verts.add(new Vert(5 + NN_off, verts.get(1 + idx_dest_site).pos, norm_dest));
            verts.add(new Vert(6 + NN_off, verts.get(2 + idx_dest_site).pos, norm_dest));
            verts.add(new Vert(7 + NN_off, verts.get(3 + idx_dest_site).pos, norm_dest));
            trgls.add(new Trgl(0 + NN_off + 4, 2 + NN_off + 4, 1 + NN_off + 4));
            trgls.add(new Trgl(3 + NN_off + 4, 2 + NN_off + 4, 0 + NN_off + 4));
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * Wedge with a flat base at y=-1, a back wall at z=-1 and a slope rising from the front base
     * edge to the top back edge. Only the first inpt_faces of its 8 triangles are built.
     */
    public static Mesh san(float[] inpt_text, int inpt_faces) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float[][] coords = new float[][]{
            new float[]{-1, -1, -1},
            new float[]{-1, +1, -1},
            new float[]{+1, +1, -1},
            new float[]{+1, -1, -1},
            new float[]{-1, -1, +1},
            new float[]{+1, -1, +1},
        };
        int[][] elems = new int[][]{
            new int[]{4, 1, 0},
            new int[]{5, 3, 2},
            new int[]{2, 1, 4},
            new int[]{4, 5, 2},
            new int[]{4, 0, 3},
            new int[]{3, 5, 4},
            new int[]{2, 3, 0},
            new int[]{0, 1, 2}
        };
        // One normal per elems row. The slope normal (0,0.707,0.707) is perpendicular to the slope
        // edge from (-1,-1,+1) to (-1,+1,-1), whose direction is (0,2,-2).
        float[][] norms = new float[][]{
            new float[]{-1, 0, 0},
            new float[]{+1, 0, 0},
            new float[]{0, +0.707f, +0.707f},
            new float[]{0, +0.707f, +0.707f},
            new float[]{0, -1, 0},
            new float[]{0, -1, 0},
            new float[]{0, 0, -1},
            new float[]{0, 0, -1}

        };
        // Three unshared vertices per triangle keep the face normals flat. Position arrays are
        // shared with coords, as in box.
        for (int ff = 0; ff < inpt_faces; ff++) {
            int vOffs = ff * 3;
            for (int ii = 0; ii < 3; ii++) {verts.add(new Vert(vOffs + ii, coords[elems[ff][ii]], norms[ff]));}
            trgls.add(new Trgl(vOffs, vOffs + 1, vOffs + 2));
        }
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    /**
     * One triangle whose three vertices share a single normal from Vec.nor. The caller's position
     * arrays are stored without copying.
     */
    public static Mesh pol(float[] inpt_text, float[] inpt_pos0, float[] inpt_pos1, float[] inpt_pos2) {
        ArrayList<Vert> verts = new ArrayList<Vert>();
        ArrayList<Trgl> trgls = new ArrayList<Trgl>();
        float[] norm = Vec.nor(inpt_pos0, inpt_pos1, inpt_pos2);
        verts.add(new Vert(0, inpt_pos0, norm));
        verts.add(new Vert(1, inpt_pos1, norm));
        verts.add(new Vert(2, inpt_pos2, norm));
        trgls.add(new Trgl(0, 1, 2));
        return new Mesh(verts_adjust_tex(verts, inpt_text), trgls);
    }

    //===================================================================== Vert

    public static class Vert {
        /**
         * Must equal the vertex's position in its mesh's verts list.
         */
        public int idx;
        public float[] pos;
        public float[] nor;
        public float[] tex;
        /**
         * Gives each vertex its own new tex array, which verts_adjust_tex then writes in place.
         */
        public Vert(int inpt_idx, float[] inpt_pos, float[] inpt_nor) {
            this(inpt_idx, inpt_pos, inpt_nor, new float[]{0, 0});
        }
        public Vert(int inpt_idx, float[] inpt_pos, float[] inpt_nor, float[] inpt_tex) {
            this.idx = inpt_idx; this.pos = inpt_pos; this.nor = inpt_nor; this.tex = inpt_tex;
        }
    }
    /**
     * Overwrites tex on the given vertices and returns the same list. It rotates each position by
     * inpt_text[0] about Z, then [1] about X, then [2] about Y, keeps the rotated x and y, and
     * scales each to 0..1 over the mesh's range. A null inpt_text throws NullPointerException.
     */
    public static ArrayList<Vert> verts_adjust_tex(ArrayList<Vert> inpt_verts, float[] inpt_text) {
        float[] tran_A = Mat.rot4("Z", inpt_text[0]);
        float[] tran_B = Mat.rot4("X", inpt_text[1]);
        float[] tran_C = Mat.rot4("Y", inpt_text[2]);
        float[] tran = Mat.m4m4(tran_C, Mat.m4m4(tran_B, tran_A));
        float[] px = new float[inpt_verts.size()]; float[] py = new float[inpt_verts.size()];
        for (int iV = 0; iV < inpt_verts.size(); iV++) {
            float[] tpos = Mat.m4v3(tran, inpt_verts.get(iV).pos);
            px[iV] = tpos[0]; py[iV] = tpos[1];
        }
        float max_x = Uiu.max(px); float min_x = Uiu.min(px);
        float max_y = Uiu.max(py); float min_y = Uiu.min(py);
        // A zero range gives 0/0 and NaN. Example: box with one face (the y=-1 face) and no
        // rotation has every projected y equal to -1.
        for (int iV = 0; iV < inpt_verts.size(); iV++) {
            inpt_verts.get(iV).tex[0] = (px[iV] - min_x) / (max_x - min_x);
            inpt_verts.get(iV).tex[1] = (py[iV] - min_y) / (max_y - min_y);
            // Flips v so the largest projected y maps to 0. An x of -1 on a -1..+1 range gives
            // tex[0]=0.
            inpt_verts.get(iV).tex[1] = 1f - inpt_verts.get(iV).tex[1];
        }
        return inpt_verts;
    }

    //===================================================================== Trgl

    public static class Trgl {
        /**
         * Positions in the owning mesh's verts list; the same order is used for every triangle.
         */
        public int ele0; public int ele1; public int ele2;
        public Trgl(int inpt_ele0, int inpt_ele1, int inpt_ele2) {
            this.ele0 = inpt_ele0; this.ele1 = inpt_ele1; this.ele2 = inpt_ele2;
        }
    }
}
