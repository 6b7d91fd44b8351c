/*
 * Models role-9 scene objects built from unit collision shapes (crews) and stops or slides a point
 * that moves from prev to next against them. The constructor records prev_loca, which the
 * collision searches compare with loca() to tell moving Levis from still ones. geometry_snapshot
 * stores pos, mvu, rotZ and scale for geometry_rollback. Intersection queries map the segment into
 * each crew's local unit space, run that crew's iscs_by, and map the hits back to world space as
 * Isc records. slide_at_base_and_crews_clo combines these queries, rolls back moving Levis when
 * needed, builds a slide along the hit surface and records each stage in the shared static
 * SlideTrack st, which core_dumper prints. route_Xshift and route_create_crews turn a polyline in
 * the XZ plane into Box and Elb crews for a path.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.Easy2DUtil.Mono;
import com.ixsalor.CommonClass.Easy2DUtil.Visu;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Args;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A Levi is registered with role 9, which is how core_dumper and the collision searches pick Levis
 * out of a mono map before casting them.
 */
public class Levi extends Mono{

    /**
     * Pose set from loca() in the constructor; the collision searches compare it with the current
     * loca() to decide whether this Levi moved, and collectIntersections uses it to express the
     * earlier point in a crew's earlier frame.
     */
    public Loca prev_loca;
    /**
     * Written by geometry_snapshot and read back by geometry_rollback; a rollback restores these
     * pose fields but does not touch prev_loca.
     */
    public float[] prev_pos, prev_mvu;
    public float prev_rotZ, prev_scale;
    public Crush9 crush;
    public Drive9 drive;
    public ArrayList<Crew> crews;

    public int shared_age = 0;
    /**
     * is_crush_tank decides whether nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo
     * tests this Levi at all, and is_tank_chaser exempts it from the landing branch of
     * slide_at_base_and_crews_clo.
     */
    public boolean is_tank_chaser, is_crush_jama, is_crush_tank, shadow, is_visible;
    public float scale;
    public String mesh_name, tex;
    public Bitmap bitmap;

    public int admiral_key, creator_key;

    /**
     * Gap kept between a stopped point and the surface it hit; tolerance_back measures it along
     * the normal, so a slanted back-off travels farther.
     */
    final public static float TOLERANCE = 0.02f;
    /**
     * Box around the mesh bounds, or null when boundary_box_sw is false; iscs uses it for an early
     * exit before testing any crew.
     */
    public Crew boundary_box;


    public interface Drive9{ void task(Neighbor neighbor, Levi levi, int levi_key); }
    public interface Crush9{ void task(Neighbor neighbor, Levi.Isc isc, Mono mono); }
    /**
     * Trace of the most recent slide_at_base_and_crews_clo call, replaced at the start of each
     * call and shared by all Levis.
     */
    static SlideTrack st;

    public Levi(int admiral_key, int creator_key, boolean is_tank_chaser, float[] pos, float[] mvu, float rotZ, float scale,
                ArrayList<Crew> crews, String mesh_name, Drive9 drive, Crush9 crush, boolean shadow, String tex,
                boolean is_crush_jama, boolean is_crush_tank, boolean is_visible, boolean boundary_box_sw){

        // Role 9 marks this Mono as a Levi for every role check below; the Visu is empty and the
        // pose passed up comes from pos, mvu and rotZ.
        super( 9, 0, pos[0], pos[1], pos[2], mvu, rotZ, new Visu(null, null, null, 0, 0, 0, new float[]{}), 0,0,0,0);

        this.admiral_key = admiral_key; this.creator_key = creator_key;
        this.is_tank_chaser = is_tank_chaser;
        this.scale = scale; this.crews = crews; this.drive = drive; this.crush = crush;
        this.shadow = shadow;
        // scale must already be set here because loca() builds its scale vector from it; prev_loca
        // starts equal to the current pose, so a fresh Levi counts as not moving.
        prev_loca = loca(); geometry_snapshot();
        this.tex = tex; this.mesh_name = mesh_name;
        this.is_crush_jama = is_crush_jama; this.is_crush_tank = is_crush_tank;
        this.is_visible = is_visible;

        if(boundary_box_sw){
            // With boundary_box_sw set, a mesh must already be registered in Neighbor.Md under
            // mesh_name, since its bounds are read here.
            Mesh mesh = Neighbor.Md.get(this.mesh_name);
            float[] max = mesh.max(), min = mesh.min();
            // The unit Box spans -1..1, so centring it on the midpoint and passing the full extent
            // as abso_len makes it cover the bounds: max (2,1,4) and min (0,-1,0) give centre
            // (1,0,2), length (2,2,4) and scale (1,1,2).
            float[] pos_dur = Vec.scl( Vec.pls(max, min), 0.5f );
            float[] len_dur = Vec.mns(max, min);
            boundary_box = new Box(pos_dur, zeroVec(), len_dur,null);
        }else{ boundary_box = null; }

    }

    /**
     * Copies are taken so later in-place changes to pos or mvu cannot alter the saved values.
     */
    public void geometry_snapshot(){
        prev_pos = Vec.copy(pos);
        prev_mvu= Vec.copy(mvu);
        prev_rotZ = rotZ;
        prev_scale = scale;
    }

    /**
     * Restores the values from the last geometry_snapshot, copying again so the saved arrays stay
     * intact for another rollback.
     */
    public void geometry_rollback(){
        pos = Vec.copy(prev_pos);
        mvu = Vec.copy(prev_mvu);
        rotZ = prev_rotZ;
        scale = prev_scale;
    }

    /**
     * Builds the current pose from a uniform scale vector, rotZ, the two angles
     * Neighbor.mvu_to_rotXY derives from mvu, and pos; each call creates a new Loca.
     */
    public Loca loca(){
        float[] rotXY = Neighbor.mvu_to_rotXY(mvu);
        return new Loca( Vec.scl( oneVec(), scale ), rotZ, rotXY[0], rotXY[1],null, pos );
    }

    /**
     * Tests the segment against every crew of this Levi except crew_1st_to_be_skipped, compared by
     * identity; null skips none.
     */
    public ArrayList<Isc> iscs_by(float[] pos, float[] prev_pos, boolean is_crew_in2out, Crew crew_1st_to_be_skipped){
        return iscs(crews, pos, prev_pos, is_crew_in2out, crew_1st_to_be_skipped);
    }

    /**
     * Single-crew form used by get_slide_s_slide_e's stretched copy and by core_dumper's
     * containment test; it never skips a crew.
     */
    public ArrayList<Isc> iscs_by(Crew crew, float[] pos, float[] prev_pos, boolean is_crew_in2out){
        return iscs(new ArrayList<Crew>(){{this.add(crew);}}, pos, prev_pos, is_crew_in2out, null);
    }

    /**
     * Returns world-space hits, unordered, for the segment from prev_pos to pos against the given
     * crews.
     */
    private ArrayList<Isc> iscs(ArrayList<Crew> _crews, float[] pos, float[] prev_pos, boolean is_crew_in2out, Crew crew_1st_to_be_skipped){

        // both ends inside the boundary box: nothing can be crossed
        if( boundary_box != null ){
            // The box centre in world space is its local origin mapped through its absolute
            // position matrix.
            float[] center = Mat.m4v3(boundary_box.abso_loca(loca()).m4p, zeroVec());
            // Casting from the centre to an endpoint crosses a box face when that endpoint lies
            // beyond the box, so a non-empty list marks an endpoint outside it.
            ArrayList<Isc> boundary_box_isc_from_now = collectIntersections(boundary_box, center, pos, false);
            ArrayList<Isc> boundary_box_isc_from_pre = collectIntersections(boundary_box, center, prev_pos, false);
            if(boundary_box_isc_from_now.size() > 0 && boundary_box_isc_from_pre.size() > 0){
                return new ArrayList<>(); } }

        ArrayList<Isc> iscs = new ArrayList<>();
        // Hits from all crews are concatenated in crew order; callers pick the nearest themselves.
        for(Crew crew : _crews){ if(crew != crew_1st_to_be_skipped){ iscs.addAll(collectIntersections(crew, pos, prev_pos, is_crew_in2out)); } }
        return iscs;
    }

    /**
     * Maps both endpoints into the crew's local unit space, where each shape spans -1..1, asks the
     * crew for hits there, and maps every hit back to world space.
     */
    private ArrayList<Isc> collectIntersections(Crew crew, float[] pos, float[] prev_pos, boolean is_crew_in2out){
        Loca abso_loca = crew.abso_loca(loca());
        float[] inv_goo4_m = Mat.inv4(abso_loca.m4p);
        float[] inv_rot_pos = Mat.m4v3(inv_goo4_m, pos);
        // With is_crew_in2out the earlier point is expressed in the crew's frame at prev_loca, so
        // the local segment is the point's motion relative to a crew that may itself have moved;
        // otherwise both ends use the current frame.
        float[] inv_mp = is_crew_in2out ? Mat.inv4(crew.abso_loca(prev_loca).m4p) : inv_goo4_m;
        float[] prev_inv_rot_pos = Mat.m4v3(inv_mp, prev_pos);
        // Equal local ends mean the point moved together with the crew, so nothing can be crossed
        // and the crew's test, which normalizes the direction, is not reached.
        if( Nbu.is_same_xyz(inv_rot_pos, prev_inv_rot_pos) ){ return new ArrayList<>(); }
        ArrayList<Isc> iscs = new ArrayList<>();
        for(float[][] iscNTM : crew.iscs_by(inv_rot_pos, prev_inv_rot_pos)){
            float geo = iscNTM[2][0];
            // VERTICAL_FLAT normals are used as given; other normals are divided component-wise by
            // the crew's lengths and renormalized before m4n maps them, and an axis-aligned normal
            // comes out unchanged either way.
            float[] iscN = geo == Isc.VERTICAL_FLAT ? iscNTM[1] : scaled_norm(iscNTM[1], crew.abso_len);
            float[] iscT =  iscNTM[0];
            // tpp is the local earlier point mapped with the current frame: for a crew tested
            // without its past pose it equals prev_pos, and for a moved crew it is where prev_pos
            // ends up when carried along with the crew.
            iscs.add(new Isc(Mat.m4v3(abso_loca.m4p, iscT), Mat.m4v3(abso_loca.m4n, iscN), Mat.m4v3(abso_loca.m4p, prev_inv_rot_pos), geo, crew, this, iscNTM[2][1] > 0));
        }
        return iscs;
    }

    /**
     * One world-space hit: pos is the hit point, nor the surface normal, tpp the earlier point as
     * carried by the crew, geo the surface kind, and is_crew_in2out the leaving flag whose exact
     * rule each shape's iscs_by sets.
     */
    public static class Isc {
        /**
         * geo values double as indexes into the name table in prt and are floats because they
         * travel inside the float[][] triples that crews return.
         */
        public static final float VERTICAL_FLAT = 0, SLANTING_FLAT = 1, CURVED_OUT2IN = 2, CURVED_IN2OUT = 3;
        float[] pos, nor, tpp;
        float geo;
        Crew crew;
        Levi levi;
        boolean is_crew_in2out;

        Isc(float[] pos, float[] nor, float[] tpp, float geo, Crew crew, Levi levi, boolean is_crew_in2out){
            this.pos = pos;
            this.nor = nor;
            this.tpp = tpp;
            this.geo = geo;
            this.crew = crew;
            this.levi = levi;
            this.is_crew_in2out = is_crew_in2out;
        }

        /**
         * Debug dump of the owning Levi's current and saved pose, the crew, and this hit.
         */
        public void prt(String label){
            Uiu.log("<<<< %s >>>>", label);
            Uiu.log("Levi");
            Levi.prt("  pos     ", levi.pos);
            Levi.prt("  prev_pos", levi.prev_pos);
            Levi.prt("  mvu     ", levi.mvu);
            Levi.prt("  prev_mvu", levi.prev_mvu);
            Uiu.log("  rotZ      %.2f", levi.rotZ);
            Uiu.log("  prev_rotZ %.2f", levi.prev_rotZ);
            Uiu.log("  scale %.2f crew_num %d", levi.scale, levi.crews.size());

            Uiu.log("Crew");
            Vec.log("  len", crew.abso_len);
            Vec.log("  rot", crew.rela_rot);
            Vec.log("  pos", crew.rela_pos);
            Uiu.log("  type %s", crew.type.name());
            Uiu.log("  mesh %s", crew.mesh_name());

            Uiu.log("Isc");
            Levi.prt("  pos", pos);
            Levi.prt("  nor", nor);
            Levi.prt("  tpp", tpp);
            Uiu.log("  geo %s", new String[]{"VERTICAL_FLAT", "SLANTING_FLAT", "CURVED_OUT2IN", "CURVED_IN2OUT"}[(int) geo]);
        }
    }

    /**
     * Truncates ten times the mesh radius: iRr 0.5 gives mesh radius 3 and rate 30.
     */
    public static int iRr2rc_rate(float iRr){ return (int)( iRr2meshR(iRr) * 10 ); }

    /**
     * Produces one Args per crew in list order, passing its index and the total count, the pitch,
     * the yaw turned by 90 degrees, and the crew's mesh name, rotation, scale and position, all
     * with the same texture.
     */
    public static ArrayList<Args> to_welding_args(ArrayList<Crew> crews, float pitch, float yaw, String tex){
        ArrayList<Args> argss = new ArrayList<>();
        int crew_num = crews.size();
        for(int c = 0; c < crews.size(); c++){
            Crew crew = crews.get(c);
            argss.add( new Args(tex, 10,0,"crews", c, crew_num,
                    new float[]{pitch,yaw+90,0}, crew.mesh_name(), crew.rela_rot[0], crew.rela_rot[1], crew.rela_rot[2], 0.0, crew.rela_scl, crew.rela_pos,null,null, 0,0,0,0,null,null, null,null
            ) );
        }
        return argss;
    }

    /**
     * Solid cylinder of radius 1 and height -1..1 in local space, cut to the arc ang_s..ang_e
     * about Y.
     */
    public static class Cyl extends Crew{
        Cyl(float[] rela_pos, float[] rela_rot, float[] abso_len, float[] rela_scl, int div, float ang_s, float ang_e){
            super(Type.Cyl, rela_pos, rela_rot, abso_len, rela_scl, div, ang_s, ang_e, 0);
        }

        @Override
        Args to_casting_args() {
            // Unlike Elb, the angles passed are mirrored about 90 degrees and swapped: ang_s -30
            // and ang_e 60 become 30 and 120.
            return new Args(mesh_name(), 0,0,"clip", 0,1, zeroVec(), "", 90 - ang_e, 90 - ang_s, 0.0, 0.0, null,null, null,null, div,0,0,0, null, null, null, null);
        }

        @Override
        ArrayList<float[][]> iscs_by(float[] pos, float[] prev_pos) {
            // Reuses the elbow test with outer radius 1 and inner radius 0; a zero inner radius
            // skips the inner curved wall.
            return Elb.elb_iscs_by(pos, prev_pos, ang_s,ang_e,1,0);
        }
    }

    /**
     * Curved tube in local space: a ring about Y between insideR and outsideR, height -1..1, cut
     * to the arc ang_s..ang_e.
     */
    public static class Elb extends Crew{
        /**
         * Both radii sit 1 either side of iRr2meshR(iRr), so the wall is 2 units thick and
         * insideR/outsideR equals iRr: iRr 0.5 gives 2 and 4.
         */
        float outsideR(){ return iRr2meshR(iRr) + 1; }
        float insideR(){ return iRr2meshR(iRr) - 1; }

        @Override
        public float[] scl_of(float[] abso_len){ return new float[]{ abso_len[0]/2/outsideR(), abso_len[1]/2, abso_len[2]/2 / outsideR() }; }
        @Override
        public float[] len_of(float[] rela_scl){ return new float[]{ rela_scl[0]*2*outsideR(), rela_scl[1]*2, rela_scl[2]*2*outsideR() }; }

        Elb(float[] rela_pos, float[] rela_rot, float[] abso_len, float[] rela_scl, int div, float ang_s, float ang_e, float iRr){
            super(Type.Elb, rela_pos, rela_rot, abso_len, rela_scl, div, ang_s, ang_e, iRr);
        }

        @Override
        Args to_casting_args() {
            // Passes the arc angles unchanged together with the division count and
            // iRr2rc_rate(iRr).
            return new Args(mesh_name(), 7, 0,"clip", 0,1, zeroVec(), "", ang_s, ang_e, 0.0, 0.0, null,null, null,null, div, 0,  iRr2rc_rate(iRr), 0, null, null,null, null);
        }

        @Override
        ArrayList<float[][]> iscs_by(float[] pos, float[] prev_pos){
            return elb_iscs_by( pos, prev_pos, ang_s, ang_e, outsideR(), insideR());
        }

        /**
         * Collects hits on the outer wall, the inner wall when insideR is non-zero, the caps at
         * y=+1 and y=-1, and the two end faces when the arc is shorter than a full turn.
         */
        public static ArrayList<float[][]> elb_iscs_by(float[] pos, float[] prev_pos, float ang_s, float ang_e, float outsideR, float insideR){
            ArrayList<float[][]> iscs = new ArrayList<>();
            // Both ends above the top cap or both below the bottom cap means the segment cannot
            // touch the shape.
            if( ( ( prev_pos[1] > +1 && pos[1] > +1 ) || (prev_pos[1] < -1 && pos[1] < -1) ) ){ return iscs; }
            iscs.addAll( curved_surface_clo( pos, prev_pos, ang_s, ang_e, outsideR, true) );
            if( insideR != 0 ){
                iscs.addAll( curved_surface_clo( pos, prev_pos, ang_s, ang_e, insideR, false) );
            }
            iscs.addAll( fan_surface_clo(pos, prev_pos, unitY(), ang_s, ang_e, outsideR, insideR));
            iscs.addAll(fan_surface_clo(pos, prev_pos, negUnitY(), ang_s, ang_e, outsideR, insideR));
            // A 360-degree arc is closed, so there are no end faces to hit.
            if(ang_e - ang_s < 360){
                iscs.addAll( edge_surface_clo(pos, prev_pos, ang_s, negUnitX(), outsideR, insideR));
                iscs.addAll( edge_surface_clo(pos, prev_pos, ang_e, unitX(), outsideR, insideR));
            }
            return iscs;
        }

        /**
         * Intersects the line with the vertical cylinder x²+z²=mesh_r² and keeps roots that lie
         * between the endpoints, between the caps and inside the arc.
         */
        private static ArrayList<float[][]> curved_surface_clo(float[] pos, float[] prev_pos, float ang_s, float ang_e, float mesh_r, boolean is_outer_surface){
            ArrayList<float[][]> iscs = new ArrayList<>();
            float[] tbs_vec = Vec.uni( Vec.mns( pos, prev_pos ) );
            // Solves a·t²+b·t+c=0 for points prev_pos+t·u on the circle, u being the unit
            // direction: prev (3,0,0), pos (-3,0,0) and radius 1 give a=1, b=-6, c=8, t=4 or 2,
            // hits at (-1,0,0) and (1,0,0).
            float a = tbs_vec[0]*tbs_vec[0] + tbs_vec[2]*tbs_vec[2], b = prev_pos[0]*2*tbs_vec[0] + prev_pos[2]*2*tbs_vec[2];
            float disc = b * b - 4 * a * (prev_pos[0]*prev_pos[0] + prev_pos[2]*prev_pos[2] - mesh_r*mesh_r);
            // a is zero when the motion is parallel to the Y axis, where the wall cannot be
            // crossed and dividing by a would fail; a negative discriminant means the line misses
            // the circle.
            if(a != 0 && disc >= 0){
                float sqrt_disc = (float) Math.sqrt(disc);
                float[][] isc_candi_pos = new float[][]{
                        Vec.pls(prev_pos, Vec.scl(tbs_vec, (-b + sqrt_disc)/2/a)),
                        Vec.pls(prev_pos, Vec.scl(tbs_vec, (-b - sqrt_disc)/2/a))};
                for(float[] isc_pos: isc_candi_pos ){
                    if( -1 < isc_pos[1] && isc_pos[1] < 1 && is_inside_seg(isc_pos, pos, prev_pos) && is_inside_arc(isc_pos, ang_s, ang_e)){
                        // Moving toward the axis at the hit point makes the crossing out-to-in.
                        boolean is_out2in = Vec.dot(Nbu.vxz(isc_pos),Nbu.vxz(tbs_vec))<0;
                        float geo = is_out2in ? Isc.CURVED_OUT2IN : Isc.CURVED_IN2OUT;
                        // On the outer wall, leaving the solid means moving away from the axis; on
                        // the inner wall it means moving toward the axis into the hole, hence the
                        // inverted test.
                        float is_crew_in2out = (is_outer_surface ? !is_out2in : is_out2in) ? 1 : 0;
                        float[] isc_normal = Vec.uni(Nbu.vxz(isc_pos));
                        // The stored normal is radial, flipped so it points against the motion,
                        // toward the side the point came from.
                        iscs.add(new float[][]{isc_pos, Vec.scl(isc_normal, is_out2in ? 1 : -1),{geo, is_crew_in2out}});
                    }
                }
            }
            return iscs;
        }

        /**
         * Tests the flat cap at y=±1 selected by normal, a unit Y vector that also serves as a
         * point on the cap's plane.
         */
        private static ArrayList<float[][]> fan_surface_clo(float[] pos, float[] prev_pos, float[] normal, float ang_s, float ang_e, float outsideR, float insideR){
            ArrayList<float[][]> iscs = new ArrayList<>();
            // Signed distances of both endpoints from the cap plane, positive on the side normal
            // points to.
            float dot_p = Vec.dot( Vec.mns(prev_pos, normal), normal );
            float dot_n = Vec.dot( Vec.mns(pos, normal), normal );
            // The ends lie on opposite sides, a point on the plane counting with the negative
            // side.
            if( (dot_p > 0 && dot_n <= 0) || (dot_p <= 0 && dot_n > 0) ){
                // The hit normal faces the side prev_pos started on.
                float[] iscNormal = dot_p > 0 ? normal : Vec.inv(normal);
                float[] isc1 = Ogu.isc(new Ogu.Line(prev_pos, pos), new Ogu.Face(normal, iscNormal));
                float r_2 = isc1[0] * isc1[0] + isc1[2] * isc1[2];
                // The hit must fall in the ring between the radii; the outer bound has 0.05 of
                // slack on the squared radius.
                if( outsideR*outsideR+0.05f > r_2 && r_2 >= insideR*insideR ){
                    if(is_inside_arc(isc1, ang_s, ang_e)){
                        // Given the straddle test, the flag is 1 exactly when dot_n is positive,
                        // that is when the point ends outside the cap.
                        boolean is_crew_isc_in2out = (dot_p < 0) || (dot_n > 0);
                        float crew_isc_in2out = is_crew_isc_in2out ? 1 : 0;
                        // Tagged geo 0 so collectIntersections does not rescale the normal.
                        iscs.add(new float[][]{isc1, iscNormal,{0, crew_isc_in2out}});
                    }
                }
            }return iscs;
        }

        /**
         * Tests the flat end face at ang_degree: the plane through the Y axis turned by that
         * angle, limited to the half on the arc's side.
         */
        private static ArrayList<float[][]> edge_surface_clo(float[] pos, float[] prev_pos, float ang_degree, float[] normal, float outsideR, float insideR){
            ArrayList<float[][]> iscs = new ArrayList<>();
            // Both the normal and a point midway through the wall are turned about Y by
            // ang_degree.
            float[] _normal = Mat.m4v3(Mat.rot4("Y", ang_degree), normal);
            float[] _center = Mat.m4v3( Mat.rot4("Y", ang_degree), new float[]{0, 0, (outsideR+insideR)/2} );
            float dot_p = Vec.dot( Vec.mns(prev_pos, _center), _normal );
            float dot_n = Vec.dot( Vec.mns(pos, _center), _normal );
            if( (dot_p > 0 && dot_n <= 0) || (dot_p <= 0 && dot_n > 0) ){
                float[] isc1 = Ogu.isc(new Ogu.Line(prev_pos, pos), new Ogu.Face(_center, _normal));
                float r_2 = isc1[0] * isc1[0] + isc1[2] * isc1[2];
                // Limits the hit to the tube height.
                if(-1 < isc1[1] && isc1[1] < 1){
                    // Rejects hits on the opposite half of the plane, past the axis.
                    if(Vec.dot(_center, isc1) > 0){
                        if(outsideR*outsideR > r_2 && r_2 > insideR*insideR){
                            // As with the caps, the flag is 1 when the point ends on the side the
                            // normal points to; geo 1 lets collectIntersections rescale this
                            // slanted normal.
                            boolean is_in2out = (dot_p < 0) || (dot_n > 0);
                            float is_crew_in2out = is_in2out ? 1 : 0;
                            iscs.add(new float[][]{isc1, _normal, {1, is_crew_in2out}});
                        }
                    }
                }
            }return iscs;
        }

    }

    /**
     * Unit sphere centred on the local origin.
     */
    public static class Sph extends Crew{
        Sph(float[] rela_pos, float[] rela_rot, float[] abso_len, float[] rela_scl){
            super(Type.Sph, rela_pos, rela_rot, abso_len, rela_scl, 0, 0, 0, 0);
        }

        @Override
        Args to_casting_args() {
            return new Args(mesh_name(), 2,0,"clip", 0,1, zeroVec(), "", -180.0, 180.0, -180.0, 180.0, null,null, null,null, 32,32,0,0, null,null,null,null);
        }

        @Override
        ArrayList<float[][]> iscs_by(float[] pos, float[] prev_pos) {
            ArrayList<float[][]> iscs = new ArrayList<>();
            float[] tbs_vec = Vec.uni( Vec.mns( pos, prev_pos ) );
            // Po is the point on the line closest to the origin, reached by moving from prev_pos
            // along u by -prev_pos·u.
            float[] Po = Vec.pls(prev_pos, Vec.scl( tbs_vec, Vec.dot( Vec.inv(prev_pos), tbs_vec) ) );
            float RPo2 =  Po[0]*Po[0] + Po[1]*Po[1] + Po[2]*Po[2];
            // A closest squared distance over 1 means the line misses the sphere.
            if(RPo2 > 1){ return iscs;}
            float PoI2 =  1 - RPo2;
            float PoI = (float)Math.sqrt(PoI2);
            // The two crossings lie half a chord, sqrt(1-|Po|²), before and after Po: prev
            // (0,0,-3) and pos (0,0,3) give Po at the origin and hits (0,0,-1) and (0,0,1).
            float[][] pNi_pPi = new float[][]{ Vec.mns( Po, Vec.scl(tbs_vec, PoI ) ), Vec.pls( Po, Vec.scl(tbs_vec, PoI ) ) };
            for(float[] pi : pNi_pPi){
                if( is_inside_seg(pi, pos, prev_pos) ){
                    // The normal is the outward radius whatever the direction of travel, and every
                    // hit is tagged CURVED_OUT2IN.
                    float[] isc_normal =  Vec.uni( pi );
                    float prev_r2 = prev_pos[0]*prev_pos[0] + prev_pos[1]*prev_pos[1] + prev_pos[2]*prev_pos[2];
                    float pos_r2 = pos[0]*pos[0] + pos[1]*pos[1] + pos[2]*pos[2];
                    // Decided from the endpoints alone, so all hits of one call share it: in the
                    // example above pos lies outside, so both hits get 1.
                    boolean is_in2out = prev_r2 < 1 || pos_r2 > 1;
                    float is_crew_in2out = is_in2out ? 1 : 0;
                    iscs.add( new float[][]{pi, isc_normal,{ Isc.CURVED_OUT2IN, is_crew_in2out}} );
                }
            }return iscs;
        }
    }

    /**
     * Wedge in local space: -1<x<1, y>-1, z>-1 and y+z<0, a right-triangle cross-section in YZ
     * extruded along X.
     */
    public static class San extends Crew{
        San(float[] rela_pos, float[] rela_rot, float[] abso_len, float[] rela_scl){
            super(Type.San, rela_pos, rela_rot, abso_len, rela_scl, 0, 0, 0, 0);
        }

        @Override
        Args to_casting_args() {
            return new Args(mesh_name(), 6,0,"clip", 0,1, zeroVec(), "", 0.0,0.0,0.0,0.0, null,null, null,null, 8,0,0,0, null,null,null,null);
        }

        @Override
        ArrayList<float[][]> iscs_by(float[] pos, float[] prev_pos) {
            ArrayList<float[][]> iscs = new ArrayList<>();
            // Face directions for z=-1, y=-1, x=+1, x=-1 and the slope through the origin.
            float[][] facesXYZ = {negUnitZ(), negUnitY(), unitX(), negUnitX(), new float[]{0, .707f, .707f} };
            for( int side=0 ; side<5 ; side++ ){
                float[] axial_XYZ = facesXYZ[side];
                // For the four axis faces the unit direction is also a point on the face; the
                // slope passes through the origin instead.
                float[] axial_nXYZ = side ==4? zeroVec() : facesXYZ[side];
                float _s = Vec.dot( Vec.mns(prev_pos, axial_nXYZ), axial_XYZ);
                float _n = Vec.dot( Vec.mns(pos, axial_nXYZ), axial_XYZ);
                if( (_s > 0 && _n <= 0) || (_s <= 0 && _n > 0) ){
                    float[] isc_normal = _s > 0 ? axial_XYZ : Vec.inv(axial_XYZ);
                    Ogu.Face face = new Ogu.Face(axial_nXYZ, isc_normal);
                    float[] isc_pos = Ogu.isc(new Ogu.Line(prev_pos, pos), face);
                    // 1 when the point ends on the side the face direction points to, which for
                    // every face here is outside the wedge.
                    int is_crew_in2out    = (_s < 0) || (_n > 0) ? 1 : 0;
                    // The back and bottom faces are full 2×2 squares.
                    if(side == 0 || side == 1){
                        if( is_in_square(isc_normal, isc_pos) ){
                            iscs.add(new float[][]{isc_pos, isc_normal,{0,is_crew_in2out}});
                        }
                    }else if( side == 2 || side == 3 ) {
                        if( is_in_square(isc_normal, isc_pos) ){
                            // The side faces are triangles cut by the slope, so the hit must lie
                            // below y=-z.
                            if(isc_pos[1] < -isc_pos[2]){
                                iscs.add(new float[][]{isc_pos, isc_normal,{0,is_crew_in2out}});
                            }
                        }
                    }else if( side == 4 ) {
                        // The slope face is bounded by its x and z extent; geo 1 marks it as
                        // slanted so its normal gets rescaled.
                        if( Math.abs(isc_pos[0]) < 1 && Math.abs(isc_pos[2]) < 1 ){
                            iscs.add(new float[][]{isc_pos, isc_normal,{1,is_crew_in2out}});
                        }
                    }
                }
            }
            return iscs;
        }

        /**
         * True when both coordinates along which the normal is zero lie strictly within -1..1; for
         * an axis normal those are the in-plane coordinates.
         */
        boolean is_in_square(float[] axial_XYZ, float[] isc_pos){
            int amnt = 0;
            for(int r = 0 ; r<3 ; r++){
                if( axial_XYZ[r] == 0 && Math.abs(isc_pos[r]) < 1){
                    amnt++;
                }
            }
            if(amnt == 2){ return true; }
            return false;
        }

    }

    /**
     * Cube spanning -1..1 on each axis, each face tested like the wedge's square faces.
     */
    public static class Box extends Crew{
        Box(float[] rela_pos, float[] rela_rot, float[] abso_len, float[] rela_scl){
            super(Type.Box, rela_pos, rela_rot, abso_len, rela_scl, 0, 0, 0, 0);
        }

        @Override
        Args to_casting_args() {
            return new Args(mesh_name(), 1,0,"clip",0,1, zeroVec(), "", 0.0,0.0,0.0,0.0, null,null, null,null,6,0,0,0, null, null, null, null);
        }

        @Override
        ArrayList<float[][]> iscs_by(float[] pos, float[] prev_pos) {
            ArrayList<float[][]> iscs = new ArrayList<>();
            float[][] dir_vecs = {unitX(), negUnitX(), unitY(), negUnitY(), unitZ(), negUnitZ()};
            for(float[] dir_vec : dir_vecs){
                float dot_p = Vec.dot( Vec.mns(prev_pos, dir_vec), dir_vec);
                float dot_n = Vec.dot( Vec.mns(pos, dir_vec), dir_vec );
                if( (dot_p > 0 && dot_n <= 0) || (dot_p <= 0 && dot_n > 0) ){
                    float[] isc_normal = dot_p > 0 ? dir_vec : Vec.inv(dir_vec);
                    Ogu.Face face = new Ogu.Face(dir_vec, isc_normal);
                    float[] isc_pos = Ogu.isc(new Ogu.Line(prev_pos, pos), face);
                    int is_in_edge = 0;
                    // Both in-plane coordinates must lie strictly inside the face, so a hit on an
                    // edge or beyond it is dropped.
                    for(int r=0 ; r<3 ; r++){ if(dir_vec[r] == 0 && Math.abs(isc_pos[r]) < 1){ is_in_edge++; } }
                    if(is_in_edge == 2){
                        // 1 when the point ends outside this face.
                        int is_crew_in2out    = (dot_p < 0) || (dot_n > 0) ? 1 : 0;
                        iscs.add(new float[][]{isc_pos, isc_normal,{0,is_crew_in2out}});
                    }
                }
            }return iscs;
        }
    }

    enum Type{ Box, Sph, Cyl, Elb, San }

    /**
     * Shape placed relative to its Levi: rela_loca maps the shape's unit local space into the
     * Levi's space, and subclasses supply iscs_by and to_casting_args.
     */
    public static class Crew{
        Type type;
        float[] rela_pos, rela_rot, rela_scl, abso_len;
        Loca rela_loca;
        int div;
        float ang_s, ang_e, iRr;
        Bitmap bitmap;

        /**
         * Unit shapes span -1..1, so scale is half the length: length 4 gives scale 2.
         */
        public float[] scl_of(float[] abso_len){ return Vec.scl(abso_len, .5f); }
        public float[] len_of(float[] rela_scl){ return Vec.scl(rela_scl, 2); }
        /**
         * Parses a name of the form mesh_name builds back into its parts; names not starting with
         * Crew give null, and a name with fewer than six underscore-separated parts or non-numeric
         * fields makes the parse throw.
         */
        public static CV crew_vals_of(String mesh_name){
            if(!mesh_name.startsWith("Crew")) { return null; }
            String[] msps = mesh_name.split("_");
            String type = msps[1]; Integer div = Integer.parseInt(msps[2]);
            Float ang_s = Float.parseFloat(msps[3]), ang_e = Float.parseFloat(msps[4]), iRr = Float.parseFloat(msps[5]);
            return new CV(type,div,ang_s,ang_e,iRr);
        }
        /**
         * Encodes type, division count, arc angles and iRr: a Box with all zeros gives
         * Crew_Box_0_0.00_0.00_0.0000000.
         */
        String mesh_name(){
            String type_name = type == Type.Box ? "Box" :
                    type == Type.San ? "San" :
                            type == Type.Sph ? "Sph" :
                                    type == Type.Cyl ? "Cyl" :
                                    type == Type.Elb ? "Elb" : null;
            return String.format("Crew_%s_%d_%.2f_%.2f_%.7f",type_name,div,ang_s,ang_e,iRr);
        }
        /**
         * One of abso_len and rela_scl is needed; when abso_len is non-null it wins and rela_scl
         * is derived from it.
         */
        Crew(Type type, float[] rela_pos, float[] rela_rot, float[] abso_len, float[] rela_scl, int div, float ang_s, float ang_e, float iRr){
            this.type = type;
            this.rela_pos = rela_pos;
            this.rela_rot = rela_rot;
            this.div = div;
            this.ang_s = ang_s;
            this.ang_e = ang_e;
            // div, ang_s, ang_e and iRr are set before scl_of or len_of runs because Elb's
            // overrides read iRr through outsideR.
            this.iRr = iRr;
            if(abso_len != null){ this.abso_len = abso_len;  this.rela_scl = scl_of(abso_len); }
            else{ this.abso_len = len_of(rela_scl); this.rela_scl = rela_scl; }
            // The rotation is passed as three separate angles together with the scale derived
            // above and rela_pos.
            this.rela_loca = new Loca( this.rela_scl, rela_rot[0], rela_rot[1], rela_rot[2],null, rela_pos);
            this.bitmap = null;
        }

        /**
         * Composes the parent pose with this shape's pose, parent on the left, for both the
         * position matrix m4p and the normal matrix m4n.
         */
        Loca abso_loca(Loca loca){
            return new Loca( Mat.m4m4(loca.m4p, this.rela_loca.m4p), Mat.m4m4(loca.m4n, this.rela_loca.m4n));
        }

        /**
         * Base versions return null; each shape subclass overrides both.
         */
        ArrayList<float[][]> iscs_by(float[] pos, float[] prev_pos){ return null; }
        Args to_casting_args(){ return null; }

        /**
         * Values parsed back from a crew mesh name.
         */
        public static class CV{
            String type; Integer div;
            Float ang_s, ang_e, iRr;
            CV(String type, Integer div, Float ang_s, Float ang_e, Float iRr){
                this.type = type; this.div = div; this.ang_s = ang_s; this.ang_e = ang_e; this.iRr = iRr;
            }
        }
    }


    // logs every crew that contains the given point
    static void core_dumper(HashMap<Integer, Mono> monos, int pidx, float[] prev_pos){
        // Only role-9 Monos are Levis.
        for(Mono pomo : monos.values()){
            if(pomo.role != 9){continue;}
            Levi levi = (Levi) pomo;

            for(Crew crew : levi.crews){
                // For shapes other than Cyl and Elb, the point counts as inside when the cast from
                // the shape's centre to it crosses no face.
                if( crew.type != Type.Cyl && crew.type != Type.Elb ){
                    float[] center = Mat.m4v3(crew.abso_loca(levi.loca()).m4p, zeroVec());
                    if( levi.iscs_by(crew, center, prev_pos, false).size() > 0 ){ continue; }
                }else{
                    // Cyl and Elb are checked directly in local space: within the radius band,
                    // within the height and inside the arc.
                    float[] reg_pos = Mat.m4v3(Mat.inv4(crew.abso_loca(levi.loca()).m4p), prev_pos);
                    float r_2 = reg_pos[0]*reg_pos[0] + reg_pos[2]*reg_pos[2];
                    if( crew.type == Type.Cyl ){
                        if( r_2 > 1 ){ continue; }
                    }else{
                        Elb elb = (Elb) crew;
                        float outsideR = elb.outsideR();
                        float insideR = elb.insideR();
                        // Elb's band runs from insideR to outsideR, bounds included.
                        if( r_2 < insideR*insideR || outsideR*outsideR < r_2 ){ continue; }
                    }
                    if( reg_pos[1] > 1 || reg_pos[1] < -1 || !is_inside_arc(reg_pos, crew.ang_s, crew.ang_e) ){ continue; }
                }

                Uiu.log("///////////////////////////////////////////////");
                Uiu.log("////////           Never Mind          ////////");
                Uiu.log("//////// Core Dumper caused this CRUSH ////////");
                Uiu.log("////////       Check Results Below     ////////");
                Uiu.log("///////////////////////////////////////////////");
                Uiu.log("pidx %d is in crew as below", pidx);
                Levi.prt("eaten pos", prev_pos);
                Uiu.log(crew.mesh_name());
                Vec.log("len ", crew.abso_len);
                // Prints the trace of the last slide next to the containing crew.
                if(st != null){ st.prt("pidx "+pidx+" SlideTrack 1st"); }
                else{ Uiu.log("st is null"); }
            }}
    }


    /**
     * Holds every intermediate value of one slide_at_base_and_crews_clo call so prt can replay it.
     */
    static class SlideTrack{
        float[] next, prev;
        Isc a_isc, b_isc, d_isc, c_isc, s_isc;
        ArrayList<Isc> blown_iscs;
        ErrSsSeIsc esec1, esec2;
        float[] real_next,slide_s,slide_e;
        String result_description; float[][] returned;
        SlideTrack(float[] next, float[] prev){
            this.next = next;
            this.prev = prev;
            this.a_isc = null;
            this.blown_iscs = null;
            this.b_isc = null;
            this.d_isc = null;
            this.real_next = null;
            this.slide_s = null;
            this.slide_e = null;
            this.c_isc = null;
            this.s_isc = null;
            this.result_description = null;
            this.returned = null;
            this.esec1 = null;
            this.esec2 = null;
        }

        /**
         * Prints fields in the order the slide computes them; blown_iscs must be non-null, which
         * holds once the slide has reached its second step.
         */
        public void prt(String label){
            Uiu.log("------------ %s ------------", label);
            pos_prt("next", next);
            pos_prt("prev", prev);
            isc_prt("a_isc", a_isc);
            if(blown_iscs.size()>0){
                for(int b = 0 ; b < blown_iscs.size() ; b++){
                    isc_prt("mc.blown_iscs "+b+"/"+blown_iscs.size(), blown_iscs.get(b));
                }}
            else{ Uiu.log("mc.blown_iscs.size is 0"); }
            isc_prt("b_isc", b_isc);
            isc_prt("d_isc", d_isc);
            pos_prt("real_next", real_next);
            isc_prt("c_isc", c_isc);
            if(esec1 != null){ esec1.prt("esec1"); }
            else{ Uiu.log("esec1 is null"); }
            if(esec2 != null){ esec2.prt("esec2"); }
            else{ Uiu.log("esec2 is null"); }
            pos_prt("slide_s", slide_s);
            pos_prt("slide_e", slide_e);
            isc_prt("s_isc", s_isc);
            if(returned != null){ pos_prt("returned[0] sld", returned[0]); pos_prt("returned[1] nod", returned[1]); }
            else{ Uiu.log("returned is null"); }
            Uiu.log("result_description :: %s",result_description);
        }
        private static void isc_prt(String label, Isc isc){
            if(isc != null){ isc.prt(label); }
            else{ Uiu.log("%s is null", label); }
        }
        private static void pos_prt(String label, float[] pos){
            if(pos != null) Levi.prt(label, pos);
            else{ Uiu.log("%s is null", label); }
        }
        /**
         * Records the outcome and hands the same array back, so each return in the slide can log
         * and return in one expression.
         */
        public float[][] result(String result_description, float[][] returned){
            this.result_description = result_description;
            this.returned = returned;
            return returned;
        }

        /**
         * Result of one get_slide_s_slide_e call: either error is set and the rest are null, or
         * error is null with the slide start, slide end and, for a concave wall, the wall hit.
         */
        private static class ErrSsSeIsc{
            String error; float[] ss; float[] se; Isc c_isc;
            ErrSsSeIsc(String error, float[] ss, float[] se, Isc c_isc){
                this.error = error; this.ss = ss; this.se = se; this.c_isc = c_isc;
            }
            void prt(String label){
                Uiu.log(label);
                Uiu.log("error [ %s ]", error == null ? "null" : error);
                Levi.prt("ss", ss);
                Levi.prt("se", se);
                Uiu.log("c_isc see later");
            }
        }
    }

    /**
     * Moves a point of mover from prev toward next against crush-tank Levis and Levis that moved
     * since prev_loca; returns null when nothing stops it, otherwise [position, normal], or
     * [position, normal, rotation] when it lands on a top face whose Levi turned about Y.
     */
    public static float[][] slide_at_base_and_crews_clo(HashMap<Integer, Mono> mono_lot, float[] next, float[] prev, Levi mover){
        // Resets the shared trace; every later step writes into it.
        st = new SlideTrack(next,prev);
        // First pass: nearest hit among crush-tank Levis that have not moved, ignoring their past
        // pose.
        st.a_isc = nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(mover, mono_lot, next, prev, null, true);
        // Second pass over Levis that moved, with motion taken relative to each; the segment ends
        // just short of the first-pass hit, backed off toward its earlier point, so only moving
        // Levis met before that hit count.
        st.blown_iscs = blowns_of_all_moving_levis_crews_feat_past_clo(mover, mono_lot, st.a_isc != null ? tolerance_back(st.a_isc.pos, st.a_isc.nor, Vec.uni( Vec.mns(st.a_isc.tpp, next) ) ) : next, prev);
        if(st.blown_iscs.size() == 0){
            // No moving Levi in the way and no still hit, or a still hit on the mover's own crews
            // that does not leave them, means free movement.
            if( st.a_isc == null || (st.a_isc.levi == mover && !st.a_isc.is_crew_in2out )){
                return st.result("No crush", null); }
            // Otherwise the still hit is the contact.
            st.d_isc = st.a_isc;
            st.real_next = next;
        }else if(st.blown_iscs.size() == 1 ){
            Isc blown_isc = st.blown_iscs.get(0);
            // Looks for a Levi other than the moving one, moved or not, between prev and a point
            // just short of the moving Levi's hit.
            st.b_isc = nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(mover, mono_lot, tolerance_back(blown_isc.pos, blown_isc.nor, Vec.uni(Vec.mns(blown_isc.tpp, prev))), prev, blown_isc.levi, false);
            if(st.b_isc != null){
                // Something lies in front of the moving Levi, so that Levi is put back to its
                // snapshot and the whole segment is tested again against its restored pose.
                blown_isc.levi.geometry_rollback();
                st.d_isc = nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(mover, mono_lot, next, prev, null, false);
                if(st.d_isc == null){ return st.result("1 blown, it was rollbacked. And then no crush.", null); }
                else{ st.real_next = next; }
            }else{
                // Nothing lies in front, so the moving Levi's hit is the contact.
                st.d_isc = blown_isc;
                st.real_next = next;
            }
        }else{
            // With two or more moving Levis in the way, all are rolled back and the segment is
            // tested again.
            for(Isc isc : st.blown_iscs){ isc.levi.geometry_rollback(); }
            st.d_isc = nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(mover, mono_lot, next, prev, null, false);
            if( st.d_isc == null ){ return st.result("Over 2 blowns, they were rollbacked. And then no crush.", null); }
            else{ st.real_next = next; }
        }

        // Landing case: the contact normal points up within 0.9999 and the point moves straight
        // down within the same margin, on a Levi that is not a tank chaser.
        if( !st.d_isc.levi.is_tank_chaser && Vec.dot(unitY(), st.d_isc.nor)>0.9999f && Vec.dot(unitY(), Vec.uni(Vec.mns(prev, st.real_next))) > 0.9999f ){
            Levi onp = st.d_isc.levi;
            // Compares the Levi's current normal matrix with the one at prev_loca to see whether
            // it turned.
            boolean is_same_normal = Nbu.is_same_mat(onp.loca().m4n, onp.prev_loca.m4n);
            if(!is_same_normal){
                // tb_mat4 is the turn from the earlier pose to the current one.
                float[] tb_mat4 = Mat.m4m4(onp.loca().m4n, Mat.inv4(onp.prev_loca.m4n));
                float[] rotated_Y_on_tb = Mat.m4v3(tb_mat4, unitY());
                // If +Y stays almost +Y the turn is mostly about Y, and the rotation matrix is
                // returned as a third entry.
                if( Vec.dot(rotated_Y_on_tb, unitY()) > 0.99f ){
                    Uiu.log("4a !!! this is Y rotation !! %.5f", Vec.dot(rotated_Y_on_tb, unitY()));
                    Uiu.log("rotated Y %.7f deg", Vec.rotY(Mat.m4v3(tb_mat4, unitZ())));
                    Uiu.log("rotated X %.7f deg", Vec.rotX(Mat.m4v3(tb_mat4, unitZ())));
                    Uiu.log("rotated Z %.7f deg", Vec.rotX(Mat.m4v3(tb_mat4, unitX())));
                    // The resting point is the contact backed off by TOLERANCE toward the earlier
                    // point, with the up vector as normal.
                    return st.result("On the flat rotating face, and to be rotated. And may translated.",
                            new float[][]{ tolerance_back(st.d_isc.pos, unitY(), Vec.uni(Vec.mns(st.d_isc.tpp, st.real_next)) ), unitY(), tb_mat4 });
                }else{
                    Uiu.log("4a !!! this is X Z rotation !! %.5f", Vec.dot(rotated_Y_on_tb, unitY()));
                    return st.result("On the flat face, X or Z rotated. And may translated.",
                            new float[][]{ tolerance_back(st.d_isc.pos, unitY(), Vec.uni(Vec.mns(st.d_isc.tpp, st.real_next)) ), unitY() });
                }
            }else{
                return st.result("On the flat face, not rotating, but may translated.",
                        new float[][]{tolerance_back(st.d_isc.pos, unitY(), Vec.uni(Vec.mns(st.d_isc.tpp, st.real_next))), unitY()});
            }
        }

        // Otherwise the point slides along the contact surface over the segment
        // get_slide_s_slide_e builds.
        st.esec1 = get_slide_s_slide_e(st.d_isc, st.real_next);
        // When no slide can be built, the point stays at prev.
        if(st.esec1.error != null){ return st.result(st.esec1.error, new float[][]{ prev, st.d_isc.nor }); }
        st.slide_s = st.esec1.ss;
        st.slide_e = st.esec1.se;
        st.c_isc = st.esec1.c_isc;
        // Casts along the slide to find a second surface.
        st.s_isc = nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(mover, mono_lot, st.esec1.se, st.esec1.ss, null, false);
        // A second surface whose normal is not nearly opposite the first (dot above -0.1) gets one
        // more slide along it, followed by another cast.
        if(st.s_isc != null && Vec.dot( st.s_isc.nor, st.d_isc.nor) > -0.1f ){
            st.esec2 = get_slide_s_slide_e(st.s_isc, st.esec1.se);
            if(st.esec2.error != null){ return st.result(st.esec2.error, new float[][]{ st.esec1.ss, st.d_isc.nor }); }
            st.slide_s = st.esec2.ss;
            st.slide_e = st.esec2.se;
            st.c_isc = st.esec2.c_isc;
            st.s_isc = nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(mover, mono_lot, st.esec2.se, st.esec2.ss, null, false);
        }

        // Free slide: the point ends at the slide end with the first contact's normal.
        if(st.s_isc == null){
            return st.result("Normal Slide", new float[][]{st.slide_e, st.d_isc.nor});
        }else if( Vec.dot( st.s_isc.nor, st.d_isc.nor) > -0.1f ){
            return st.result("second ang > 90 crush",
                    new float[][]{ tolerance_back(st.s_isc.pos, st.s_isc.nor, Vec.uni(Vec.mns(st.slide_s, st.slide_e))), st.d_isc.nor });
        }else{
            // Opposing surfaces trap the point, which stays at prev; with exactly one moving Levi
            // involved, that Levi is rolled back as well.
            if( st.blown_iscs.size() == 1 ){
                Isc blown_isc = st.blown_iscs.get(0);
                blown_isc.levi.geometry_rollback();
                return st.result("this sandwich is due to moving levi, that levi is also to be stopped", new float[][]{prev, st.d_isc.nor});
            }else{
                return st.result("sandwiched by stopping levis", new float[][]{prev, st.d_isc.nor});
            } } }

    /**
     * Builds the slide segment for contact mc_a and target real_next.
     */
    private static SlideTrack.ErrSsSeIsc get_slide_s_slide_e(Isc mc_a, float[] real_next){
        Isc mc_c = null;
        float[] ss = null;
        float[] se = null;

        // Flat faces and out-to-in curved hits slide from the contact's earlier point to real_next
        // pushed out along the normal.
        if(mc_a.geo == Isc.CURVED_OUT2IN || mc_a.geo == Isc.VERTICAL_FLAT || mc_a.geo == Isc.SLANTING_FLAT){
            ss = mc_a.tpp;
            float[] now2tb = Vec.mns(mc_a.pos, real_next);
            float tb2now = Vec.dot(now2tb, mc_a.nor);
            // The push lands on the contact's tangent plane plus 0.02: normal (0,1,0), hit at y=0
            // and real_next at y=-0.5 give a push of 0.52 and an end at y=0.02.
            se = Vec.pls( real_next, Vec.scl( mc_a.nor, tb2now +  .02f ) );

        }else if( mc_a.geo == Isc.CURVED_IN2OUT ){
            // Concave case, where the point presses outward against a curved wall: real_next is
            // pushed along the normal, which points toward the axis, by the crew's larger
            // horizontal length.
            float[] mvd_pos = Vec.pls( real_next, Vec.scl( mc_a.nor, Math.max(mc_a.crew.abso_len[0], mc_a.crew.abso_len[2]) ));
            Crew ecl_crew = mc_a.crew;
            // same crew stretched along Y, full circle
            Crew cyl_crew = new Cyl(ecl_crew.rela_pos, ecl_crew.rela_rot, new float[]{ ecl_crew.abso_len[0], ecl_crew.abso_len[1] + (Vec.abs(Vec.mns(real_next, mc_a.tpp))*2), ecl_crew.abso_len[2] },null, ecl_crew.div, -180,180);
            // Full-ring copies have no end faces, and their caps lie farther off by twice the step
            // from tpp to real_next; both copies are built, but only the one matching the crew's
            // type is used.
            Crew elb_crew = new Elb(ecl_crew.rela_pos, ecl_crew.rela_rot, new float[]{ ecl_crew.abso_len[0], ecl_crew.abso_len[1] + (Vec.abs(Vec.mns(real_next, mc_a.tpp))*2), ecl_crew.abso_len[2] },null, ecl_crew.div, -180,180, ecl_crew.iRr);
            // The cast runs from mvd_pos out to real_next, so the wall hits it keeps are the
            // out-going ones.
            ArrayList<Isc> iscs = mc_a.levi.iscs_by(ecl_crew.type == Type.Cyl ? cyl_crew : elb_crew, real_next, mvd_pos, false);
            ArrayList<Isc> in2out_iscs = new ArrayList<>();
            for( Isc isc : iscs ){ if( isc.geo == Isc.CURVED_IN2OUT ){ in2out_iscs.add(isc); } }
            if( in2out_iscs.size() == 0 ){ return new SlideTrack.ErrSsSeIsc("Elb's In2Out R too small pattern", null, null, null); }
            // The wall hit nearest the pushed-in point is the first wall met going outward.
            mc_c = get_nearest_isc(mvd_pos, in2out_iscs);
            float[] pos2tpp = Vec.mns(mc_a.tpp, mc_a.pos);
            float[] pos2c = Vec.mns(mc_c.pos, mc_a.pos);
            // pos2c × (pos2tpp × pos2c) equals pos2tpp·|pos2c|² minus pos2c·(pos2c·pos2tpp), the
            // part of pos2tpp perpendicular to pos2c, so the slide heads along the wall toward the
            // earlier point's side.
            float[] slide_dir = Vec.uni(Vec.crs(pos2c, Vec.crs(pos2tpp, pos2c)));
            ss = mc_a.tpp;
            // The slide ends 0.02 past the wall hit in that direction.
            se = Vec.pls( mc_c.pos, Vec.scl( slide_dir, .02f ) );
        }
        return new SlideTrack.ErrSsSeIsc(null, ss, se, mc_c);
    }

    /**
     * Nearest hit to prev among crush-tank Levis other than blown, using current poses only; with
     * check_rollbatk, Levis whose pose differs from prev_loca are skipped.
     */
    public static Isc nearest_isc_of_base_and_all_levis_crews_not_feat_past_clo(Levi mover, HashMap<Integer, Mono> mono_lot, float[] next, float[] prev, Levi blown, boolean check_rollbatk){
        ArrayList<Isc> iscs = new ArrayList<>();
        for(Mono pobj : mono_lot.values()){
            if(!(pobj.role == 9)){ continue; }
            Levi levi = (Levi) pobj;
            if(levi == blown){ continue; }
            if(check_rollbatk && !Nbu.is_same_mat( levi.loca().m4p,levi.prev_loca.m4p)){ continue; }
            if(levi.is_crush_tank){
                iscs.addAll( levi.iscs_by(next, prev, false, null) );
            } }
        // Null when no Levi gave a hit or the mover filter removed them all.
        return iscs.size() > 0 ? get_nearest_isc_except_crew_in2out(prev, iscs, mover) : null ;
    }

    /**
     * For each Levi that moved since prev_loca, tests the point's motion relative to that Levi and
     * keeps its nearest hit, so there is at most one entry per Levi.
     */
    public static ArrayList<Isc> blowns_of_all_moving_levis_crews_feat_past_clo(Levi mover, HashMap<Integer, Mono> mono_lot, float[] next, float[] prev){
        ArrayList<Isc> blowns = new ArrayList<>();
        for(Mono pmono : mono_lot.values()){
            if(!(pmono.role == 9)){ continue; }
            Levi blown = (Levi) pmono;
            if( Nbu.is_same_mat( blown.loca().m4p, blown.prev_loca.m4p) ){ continue; }
            // Requires at least one crew; the first crew's frame carries prev along with the Levi.
            Crew crew1st      = blown.crews.get(0);
            float[] inv_mP4   = Mat.inv4(crew1st.abso_loca(blown.prev_loca).m4p);
            float[] inv_posi  = Mat.m4v3(inv_mP4, prev);
            // echo_posi is where prev lands after moving with the Levi from its earlier to its
            // current pose; hits are ranked by distance from it.
            float[] echo_posi = Mat.m4v3(crew1st.abso_loca(blown.loca()).m4p, inv_posi);
            // No crew is skipped and each crew's past pose is used.
            ArrayList<Isc> iscs = blown.iscs_by(next, prev, true,null);
            if(iscs.size() > 0){
                Isc nearest = get_nearest_isc_except_crew_in2out(echo_posi, iscs, mover) ;
                if( nearest != null ){ blowns.add( nearest ); }
            }
        }
        return blowns;
    }

    /**
     * Nearest hit with no filtering.
     */
    public static Isc get_nearest_isc(float[] center, ArrayList<Isc> iscs){
        return get_nearest_isc_except_crew_in2out(center, iscs, null);
    }

    /**
     * Returns the hit with the smallest squared distance from center; the first of equal distances
     * wins, and an empty or fully filtered list gives null.
     */
    public static Isc get_nearest_isc_except_crew_in2out(float[] center, ArrayList<Isc> iscs, Levi mover){
        float min_range = Float.MAX_VALUE;
        int min_idx = -1;
        for(int f = 0; f < iscs.size() ; f++){
            Isc isc = iscs.get(f);
            // With a mover, hits leaving another Levi's crews are ignored, as are hits entering
            // the mover's own crews; a null mover disables both exclusions.
            if( !((mover != null && (isc.is_crew_in2out == true) && isc.levi != mover ))
                    && !((mover != null && (isc.is_crew_in2out == false) && isc.levi == mover ))){
                float[] cnt2isc = Vec.mns(isc.pos, center);
                float range = cnt2isc[0]* cnt2isc[0] + cnt2isc[1]* cnt2isc[1] + cnt2isc[2]* cnt2isc[2];
                if(range < min_range){
                    min_idx = f;
                    min_range = range;
                } }
        }
        return min_idx >= 0 ? iscs.get(min_idx) : null ;
    }

    // moves pos back by TOLERANCE, along han when it faces the normal, else along the normal
    public static float[] tolerance_back(float[] pos, float[]normal, float[] han){
        // cosa is the cosine between the back-off direction and the normal.
        float cosa = Vec.dot(han, normal);
        // Nearly perpendicular or pointing into the surface, the direction is dropped and the
        // point moves straight out along the normal; otherwise the step along han is lengthened so
        // its normal part is TOLERANCE: cosa 0.5 gives a step of 0.04.
        if( cosa < .0001f ){ return Vec.pls( pos, Vec.scl(normal, TOLERANCE)); }
        else{ return Vec.pls( pos, Vec.scl(han, TOLERANCE/cosa)); } }


    /**
     * Lifts an (x, z) pair to a 3D vector with y=0.
     */
    private static float[] projectXz(float[] xz){
        return new float[]{xz[0],0,xz[1]};
    }

    /**
     * Offsets a polyline of (x, z) points sideways by depa_border_shift_x and returns the new (x,
     * z) points, one per input point; at least two points are needed.
     */
    public static float[][] route_Xshift(float[][] vertical_pos, float depa_border_shift_x){
        int line_num = vertical_pos.length - 1;
        int node_num = line_num + 1;
        float[][] B_vertical_pos = new float[node_num][];

        float[] AP = projectXz(vertical_pos[0]);
        float[] Ap = projectXz(vertical_pos[1]);
        // The first point moves sideways, perpendicular to the first segment, along Y crossed with
        // that segment.
        float[] Ka = Vec.scl(Vec.uni(Vec.crs(unitY(), Vec.mns(Ap, AP))), depa_border_shift_x);
        B_vertical_pos[0] = Vec.pls(AP, Ka);
        float depoX_sum_Ax = 0;
        // Each inner point is reached by walking along the original segment from the previous
        // offset point, the length adjusted by the previous corner's shift and this corner's.
        for(int y = 0; y < node_num - 2; y++){
            float[] A0 = projectXz(vertical_pos[y]);
            float[] A1 = projectXz(vertical_pos[y+1]);
            float[] A2 = projectXz(vertical_pos[y+2]);
            float[] a = Vec.mns(A1, A0);
            float[] b = Vec.mns(A2, A1);
            float angA = Vec.ang(a, b);
            // A corner shifts by tan(angle/2)·offset: a straight continuation shifts nothing, and
            // a 90-degree turn shifts by the full offset since tan 45° is 1.
            float corner_shift = (float) Math.tan( Math.toRadians(angA)/2 ) * depa_border_shift_x;
            // The sign of this cross term tells which way the path turns; positive turns negate
            // the shift.
            float sin_c = Vec.dot( Vec.crs(unitY(), a), b );
            if(sin_c > 0){
                corner_shift *= -1;
            }
            float strt_shift = Vec.abs(a) + depoX_sum_Ax + corner_shift;
            B_vertical_pos[y + 1] = Vec.pls(B_vertical_pos[y], Vec.scl(Vec.uni(a), strt_shift));
            // Carried to the next segment, whose walk starts this far along it.
            depoX_sum_Ax = corner_shift;
        }
        // The last point, like the first, moves straight sideways, here perpendicular to the last
        // segment: points (0,0) and (0,10) with offset 2 both move 2 units to the same side, and
        // the loop does not run.
        float[] axel_0 = projectXz(vertical_pos[node_num - 2]);
        float[] axel_1 = projectXz(vertical_pos[node_num - 1]);
        float[] vec = Vec.mns(axel_1, axel_0);
        Ka = Vec.scl(Vec.uni(Vec.crs(unitY(), vec)), depa_border_shift_x);
        B_vertical_pos[node_num - 1] = Vec.pls(axel_1, Ka);
        float[][] Cvp = new float[node_num][];
        for(int y=0 ; y < node_num ; y++){
            Cvp[y] = new float[]{ B_vertical_pos[y][0], B_vertical_pos[y][2] };
        }
        return Cvp;
    }
    /**
     * Turns a path of (x, z) corner points into crews at height bakeGround_y: a Box per straight
     * run and an Elb per corner, each resarce_wide_y tall and depa_border_shift_x wide, ending
     * with a Box for the last run; needs at least two points.
     */
    static ArrayList<Crew> route_create_crews(float[][] Cvp, float linear_iRr, float curve_iRr_shift, float depa_border_shift_x, float bakeGround_y, float resarce_wide_y){
        ArrayList<Crew> path_crews = new ArrayList<>();
        float BC_depoX_sum_Ax = 0;
        for(int y = 0; y < Cvp.length-2; y++){
            float[] C1 = projectXz(Cvp[y]);
            float[] C2 = projectXz(Cvp[y+1]);
            float[] _D = projectXz(Cvp[y+2]);
            float[] clo_12 = Vec.mns(C2, C1);
            float[] clo_2D = Vec.mns(_D, C2);
            float angle = Vec.ang(clo_12, clo_2D);
            float[] side_vec = Vec.crs(unitY(), clo_12);
            // The turn radius is shifted by curve_iRr_shift: smaller when the next segment lies on
            // the positive side of Y crossed with this one, larger otherwise.
            float turn_r = linear_iRr + (Vec.dot(side_vec, clo_2D) > 0 ? -1 : 1) * curve_iRr_shift;
            // Distance from the corner back to where the arc starts: a 90-degree turn of radius 10
            // gives 10.
            float turn_vec_len = (float) Math.tan(Math.toRadians(angle)/2) * turn_r;
            // The straight run loses the previous corner's arc share at its start and this
            // corner's at its end.
            float line_vec_len = Vec.abs(clo_12) - BC_depoX_sum_Ax - turn_vec_len;
            float[] clo_12_units = Vec.uni(clo_12);
            float half_line_len = line_vec_len/2;
            // Centre of the straight run, past the previous arc share.
            float[] goo_1   = Vec.pls(C1, Vec.scl( clo_12_units, BC_depoX_sum_Ax + half_line_len));
            // Heading measured from +Z, signed by the x component.
            float yaw = Vec.ang(unitZ(), clo_12) * ( clo_12[0] > 0 ? 1 : -1 );
            path_crews.add(new Box(new float[]{ goo_1[0], bakeGround_y, goo_1[2] }, new float[]{0, 0, yaw}, new float[]{depa_border_shift_x, resarce_wide_y, line_vec_len},null));

            // The arc centre is the end of the straight run moved turn_r sideways toward the
            // inside of the turn.
            float[] depo = Vec.pls( Vec.pls( goo_1, Vec.scl( Vec.uni(clo_12), half_line_len ) ),
                    Vec.scl( Vec.uni(side_vec), ( Vec.dot( side_vec, clo_2D ) > 0 ? 1 : -1 ) * turn_r ) );
            float[] _2depo = Vec.mns(C2, depo);
            float turn_yaw = Vec.ang(unitZ(), _2depo) * ( _2depo[0] > 0 ? 1 : -1 );
            float half_wide = depa_border_shift_x / 2;
            // Inner over outer radius, the ratio Elb expects: turn_r 10 and width 2 give 9/11, so
            // iRr2meshR gives 10 and the ring's outer radius 11 matches half of turn_len 22.
            float turn_iRr = (turn_r - half_wide)/(half_wide + turn_r);
            float turn_len = turn_r*2+depa_border_shift_x;
            // The arc is centred on the direction from the arc centre to the corner and spans the
            // turn angle, with 20 divisions.
            path_crews.add(new Elb(new float[]{ depo[0], bakeGround_y, depo[2] }, new float[]{0,0,turn_yaw}, new float[]{turn_len, resarce_wide_y, turn_len},null, 20, -angle/2, angle/2, turn_iRr));
            // The next run starts this far along its segment.
            BC_depoX_sum_Ax = turn_vec_len;
        }
        float[] c32_1 = projectXz(Cvp[Cvp.length-2]);
        float[] link_32c = Vec.mns(projectXz(Cvp[Cvp.length-1]), c32_1);
        // The final run starts after the last arc share and ends at the last point.
        float link_32c_len = Vec.abs(link_32c)  - BC_depoX_sum_Ax;
        float[] c32cu = Vec.uni(link_32c);
        float[] Ecent = Vec.pls(c32_1, Vec.scl(c32cu, link_32c_len/2 + BC_depoX_sum_Ax));
        float end_yaw = Vec.ang(new float[]{0,0,1}, link_32c) * ( link_32c[0] > 0 ? 1 : -1 );
        path_crews.add(new Box( new float[]{Ecent[0], bakeGround_y, Ecent[2]},  new float[]{0, 0, end_yaw}, new float[]{ depa_border_shift_x, resarce_wide_y, link_32c_len },null ));
        return path_crews;
    }

    /**
     * Each helper returns a new array, so callers may change the result freely.
     */
    private static float[] zeroVec(){ return new float[]{ 0, 0, 0}; }
    private static float[] oneVec(){ return new float[]{ 1, 1, 1}; }
    private static float[] unitX(){ return new float[]{ 1, 0, 0}; }
    private static float[] unitY(){ return new float[]{ 0, 1, 0}; }
    private static float[] unitZ(){ return new float[]{ 0, 0, 1}; }
    private static float[] negUnitX(){ return new float[]{ -1, 0, 0}; }
    private static float[] negUnitY(){ return new float[]{ 0, -1, 0}; }
    private static float[] negUnitZ(){ return new float[]{ 0, 0, -1}; }
    /**
     * Logs a three-component vector with seven decimals; v needs at least three entries.
     */
    public static void prt(String label, float[] v){ Uiu.log("%s: %.7f %.7f %.7f ", label, v[0], v[1], v[2]); }
    /**
     * Mesh radius at the middle of the Elb wall: iRr 0 gives 1, 0.5 gives 3, and values near 1
     * grow without bound.
     */
    public static float iRr2meshR(float iRr){ return (iRr + 1) / (1 - iRr) ; }

    /**
     * Divides each normal component by the matching length and renormalizes.
     */
    private static float[] scaled_norm(float[] normal, float[] len){ return Vec.uni(new float[]{ normal[0]/len[0], normal[1]/len[1], normal[2]/len[2] }); }

    /**
     * For a point on the segment's line, both projections are non-negative only between the
     * endpoints, ends included; the test is symmetric in the two endpoints.
     */
    private static boolean is_inside_seg(float[] isc_pos, float[] pre, float[] pos){
        return ( Vec.dot( Vec.mns(pos, pre), Vec.mns(isc_pos, pre)) >= 0 && Vec.dot( Vec.mns(pre, pos), Vec.mns(isc_pos, pos)) >= 0) ? true : false;
    }

    /**
     * Tests the horizontal direction of isc_pos against the arc from ang_s to ang_e about Y, whose
     * edges are unitZ turned by each angle.
     */
    public static boolean is_inside_arc(float[] isc_pos, float ang_s, float ang_e){
        boolean is_inside = false;
        float[] Line_s_pos = Mat.m4v3(Mat.rot4("Y", ang_s), unitZ());
        float[] Line_e_pos = Mat.m4v3(Mat.rot4("Y", ang_e), unitZ());
        // vec_out_l and vec_out_s are the normals of the half-planes bounded by the start and end
        // edges, oriented by their cross products with Y.
        float[] vec_out_l = Vec.crs(unitY(), Line_s_pos);
        float[] vec_out_s = Vec.crs(Line_e_pos, unitY());
        float[] isc_xz = Vec.uni(Nbu.vxz(isc_pos));
        float arc_deg = ang_e - ang_s;
        if(arc_deg >= 360){
            is_inside = true;
        }else if(arc_deg >= 180){
            is_inside = (Vec.dot(isc_xz, vec_out_l) >= 0 || Vec.dot(isc_xz, vec_out_s) >= 0);
        }else{
            is_inside = (Vec.dot(isc_xz, vec_out_l) >= 0 && Vec.dot(isc_xz, vec_out_s) >= 0);
        }
        return is_inside;
    }
}
