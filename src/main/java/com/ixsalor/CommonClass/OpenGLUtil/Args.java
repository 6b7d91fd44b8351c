/*
 * Holds one row of a mesh table as plain public fields that a mesh builder reads according to
 * type, so the same slot means different things for different generators. The constructor takes
 * the four scalars as double, so table rows can be written with bare literals such as 0.0 or
 * 2.618, and narrows them to float. nv, nm, z_tzxy, p0 and v supply the repeated arguments of a
 * row, merge joins tables, and LEGEND_PRIM is the base table of named generators and welds. A weld
 * row points by rn at another row's name, which may itself be a weld, as betray_heart points at
 * heart, so a weld depends on rows elsewhere in the merged table.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

/**
 * One entry of a mesh table read by Ogu.argsary2meshdic. type picks the Mesh generator: 0 cyl,
 * 1 box, 2 sph, 3 oct, 4 con, 5 tor, 6 san, 7 elb, 8 pol, or 10 for a weld of gcnt entries that
 * share one name, gidx 0 first, each placing mesh rn by scale v0, rotZ f0, rotX f1, rotY f2,
 * base matrix m0 and position v1. A primitive has gidx 0 and gcnt 1. Arrays are kept as given.
 */
public class Args {
    /**
     * Key of the row; the rn of another row, such as heart in betray_heart, refers to a row by
     * this exact string.
     */
    public final String name;
    /**
     * In LEGEND_PRIM only the values 0 to 7 and 10 occur; 8 is listed above but no row of this
     * table uses it.
     */
    public final int type;
    /**
     * Every row of LEGEND_PRIM passes 0 here.
     */
    public final int opt;
    /**
     * Every row of LEGEND_PRIM passes the same string, "neig".
     */
    public final String auth;
    /**
     * gidx and gcnt are the only non-final fields, so a row's place in its weld group can be set
     * after the row is built; every LEGEND_PRIM row starts at gidx 0 and gcnt 1.
     */
    public int gidx;
    public int gcnt;
    /**
     * Three angles per row; most rows share the single z_tzxy array, while maru, kyuu32up and
     * mosque each pass their own {0,90,0}.
     */
    public final float[] tzxy;
    /**
     * Empty on the generator rows; on a type 10 row the name of the mesh it places, for example
     * kyuu under puka or sbox under tank.
     */
    public final String rn;
    /**
     * Held as float after the constructor's cast; a generator row such as kyuu fills all four with
     * -90, 90, -180 and 180, while a weld row uses f0 to f2 as its turns and leaves f3 at 0.
     */
    public final float f0, f1, f2, f3;
    /**
     * Null (nv) on every generator row; the weld rows of LEGEND_PRIM give v0 a scale built by v()
     * and v1 the shared origin p0, and leave v2 and v3 null.
     */
    public final float[] v0, v1, v2, v3;
    /**
     * Generator rows fill i0 to i2 with whole numbers, for example 16 and 32 for kyuu, or 32, 16
     * and 25 for tor; every weld row passes zeros.
     */
    public final int i0, i1, i2, i3;
    /**
     * Every row of LEGEND_PRIM passes null (nm) for all four.
     */
    public final float[] m0, m1, m2, m3;

    /**
     * Stores each argument in its field in the order given, with no check of type, counts or
     * nulls, so a wrong row is accepted here as readily as a correct one.
     */
    public Args(String name, int type, int opt, String auth, int gidx, int gcnt, float[] tzxy, String rn,
                double f0, double f1, double f2, double f3, float[] v0, float[] v1, float[] v2, float[] v3,
                int i0, int i1, int i2, int i3, float[] m0, float[] m1, float[] m2, float[] m3) {
        this.name = name; this.type = type; this.opt = opt; this.auth = auth; this.gidx = gidx; this.gcnt = gcnt;
        this.tzxy = tzxy; this.rn = rn;
        // Narrowing rounds to the nearest float, so 2.618 is stored as the float closest to it,
        // and a double beyond float range would become infinity.
        this.f0 = (float) f0; this.f1 = (float) f1; this.f2 = (float) f2; this.f3 = (float) f3;
        // The vector arrays are stored by reference, so a caller that later writes into an array
        // it passed changes this row as well.
        this.v0 = v0; this.v1 = v1; this.v2 = v2; this.v3 = v3;
        this.i0 = i0; this.i1 = i1; this.i2 = i2; this.i3 = i3;
        this.m0 = m0; this.m1 = m1; this.m2 = m2; this.m3 = m3;
    }

    // No vector, no matrix (identity in Loca), no texture turn, the origin. Shared, never changed.
    public static final float[] nv = null;
    public static final float[] nm = null;
    /**
     * z_tzxy and p0 are single arrays referenced by many rows, so a write into either would reach
     * every row that uses it; their contents must stay as they are.
     */
    public static final float[] z_tzxy = {0, 0, 0};
    public static final float[] p0 = {0, 0, 0};

    /**
     * Returns a fresh array on each call, so each row gets its own vector; v(41.115, 1, 41.115)
     * yields the float triple used as the 2Dpointer scale.
     */
    public static float[] v(double x, double y, double z) {
        return new float[]{(float) x, (float) y, (float) z};
    }

    /**
     * A new array holding a's entries, then b's.
     */
    public static Args[] merge(Args[] a, Args[] b) {
        // The result has length a.length + b.length; a null argument throws NullPointerException
        // here before anything is copied.
        Args[] ab = new Args[a.length + b.length];
        // a fills indexes 0 to a.length-1 and b follows, so a 3-row table merged after LEGEND_PRIM
        // leaves LEGEND_PRIM's order unchanged and lands at its end. The rows themselves are
        // shared rather than copied, and duplicate names are not checked here.
        System.arraycopy(a, 0, ab, 0, a.length);
        System.arraycopy(b, 0, ab, a.length, b.length);
        return ab;
    }

    /**
     * The named meshes every mesh table is merged from. A name here must not be defined again by
     * another table, or argsary2meshdic returns null.
     */
    public static final Args[] LEGEND_PRIM = {
        // Plain primitives: cube, prisms and cylinders are 2 high (y -1..1) with radius 1.
        new Args("sbox",         1,0,  "neig", 0,1, z_tzxy,              "",       0.0,0.0,0.0,0.0,           nv,nv,nv,nv,                  6,0,0,0,    nm,nm,nm,nm),
        new Args("tri",          0,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  3,0,0,0,    nm,nm,nm,nm),
        new Args("tri2",         0,0,  "neig", 0,1, z_tzxy,              "",       90.0,450.0,0.0,0.0,        nv,nv,nv,nv,                  3,0,0,0,    nm,nm,nm,nm),
        new Args("quad",         0,0,  "neig", 0,1, z_tzxy,              "",       45.0,405.0,0.0,0.0,        nv,nv,nv,nv,                  4,0,0,0,    nm,nm,nm,nm),
        new Args("penta",        0,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  5,0,0,0,    nm,nm,nm,nm),
        new Args("gyan",         0,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  6,0,0,0,    nm,nm,nm,nm),
        new Args("maru",         0,0,  "neig", 0,1, new float[]{0,90,0}, "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  32,0,0,0,   nm,nm,nm,nm),
        new Args("hmaru",        0,0,  "neig", 0,1, z_tzxy,              "",       0.0,180.0,0.0,0.0,         nv,nv,nv,nv,                  16,0,0,0,   nm,nm,nm,nm),
        new Args("cone",         4,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  32,0,0,0,   nm,nm,nm,nm),
        new Args("oct4",         3,0,  "neig", 0,1, z_tzxy,              "",       0.0,0.0,0.0,0.0,           nv,nv,nv,nv,                  4,0,0,0,    nm,nm,nm,nm),
        new Args("oct8",         3,0,  "neig", 0,1, z_tzxy,              "",       0.0,0.0,0.0,0.0,           nv,nv,nv,nv,                  8,0,0,0,    nm,nm,nm,nm),
        new Args("sand",         6,0,  "neig", 0,1, z_tzxy,              "",       0.0,0.0,0.0,0.0,           nv,nv,nv,nv,                  8,0,0,0,    nm,nm,nm,nm),
        // Unit spheres and parts of them.
        new Args("kyuu",         2,0,  "neig", 0,1, z_tzxy,              "",       -90.0,90.0,-180.0,180.0,   nv,nv,nv,nv,                  16,32,0,0,  nm,nm,nm,nm),
        new Args("kyuu6",        2,0,  "neig", 0,1, z_tzxy,              "",       -90.0,90.0,-180.0,180.0,   nv,nv,nv,nv,                  6,6,0,0,    nm,nm,nm,nm),
        new Args("1/2kyu",       2,0,  "neig", 0,1, z_tzxy,              "",       0.0,90.0,-180.0,180.0,     nv,nv,nv,nv,                  8,32,0,0,   nm,nm,nm,nm),
        new Args("1/4kyu",       2,0,  "neig", 0,1, z_tzxy,              "",       0.0,90.0,-90.0,90.0,       nv,nv,nv,nv,                  8,16,0,0,   nm,nm,nm,nm),
        new Args("kyuu32up",     2,0,  "neig", 0,1, new float[]{0,90,0}, "",       0.0,90.0,-180.0,180.0,     nv,nv,nv,nv,                  8,32,0,0,   nm,nm,nm,nm),
        // Rings of radius i2/10. GSSurvivor.colony_scales gives the extents of tor to telb: 2*(i2/10+1),
        // and 6.06 across the three-sided telb.
        new Args("tor",          5,0,  "neig", 0,1, z_tzxy,              "",       -180.0,180.0,-180.0,180.0, nv,nv,nv,nv,                  32,16,25,0, nm,nm,nm,nm),
        new Args("dtor",         5,0,  "neig", 0,1, z_tzxy,              "",       -180.0,180.0,-180.0,180.0, nv,nv,nv,nv,                  8,4,25,0,   nm,nm,nm,nm),
        new Args("htor",         5,0,  "neig", 0,1, z_tzxy,              "",       -90.0,90.0,-180.0,180.0,   nv,nv,nv,nv,                  16,16,25,0, nm,nm,nm,nm),
        new Args("elb",          7,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  32,0,25,0,  nm,nm,nm,nm),
        new Args("melb",         7,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  32,0,100,0, nm,nm,nm,nm),
        new Args("melb4",        7,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  4,0,100,0,  nm,nm,nm,nm),
        new Args("lelb",         7,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  32,0,400,0, nm,nm,nm,nm),
        new Args("telb",         7,0,  "neig", 0,1, z_tzxy,              "",       0.0,360.0,0.0,0.0,         nv,nv,nv,nv,                  3,0,25,0,   nm,nm,nm,nm),
        new Args("wakka",        5,0,  "neig", 0,1, z_tzxy,              "",       -180.0,180.0,-180.0,180.0, nv,nv,nv,nv,                  32,8,50,0,  nm,nm,nm,nm),
        new Args("niko",         7,0,  "neig", 0,1, z_tzxy,              "",       0.0,180.0,0.0,0.0,         nv,nv,nv,nv,                  16,0,25,0,  nm,nm,nm,nm),
        // Marks. 2dpx90 scales 2Dpointer by 0.0280847 (extent 71.21 to 2); colony_scales gives
        // 17.06 for heart90x, 4.98 for star180x and 38.54 for paper.
        new Args("2Dpointer",    10,0, "neig", 0,1, z_tzxy,              "tri2",   0.0,-90.0,0.0,0.0,         v(41.115,1,41.115),p0,nv,nv,  0,0,0,0,    nm,nm,nm,nm),
        new Args("heart",        10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(8.53,8.53,3),p0,nv,nv,      0,0,0,0,    nm,nm,nm,nm),
        new Args("star",         10,0, "neig", 0,1, z_tzxy,              "penta",  0.0,0.0,0.0,0.0,           v(2.618,0.5,2.618),p0,nv,nv,  0,0,0,0,    nm,nm,nm,nm),
        new Args("paper",        10,0, "neig", 0,1, z_tzxy,              "sbox",   0.0,0.0,0.0,0.0,           v(13.626,0.1,19.27),p0,nv,nv, 0,0,0,0,    nm,nm,nm,nm),
        new Args("betray_heart", 10,0, "neig", 0,1, z_tzxy,              "heart",  0.0,0.0,0.0,0.0,           v(0.12,0.12,0.12),p0,nv,nv,   0,0,0,0,    nm,nm,nm,nm),
        new Args("tree",         10,0, "neig", 0,1, z_tzxy,              "cone",   0.0,0.0,0.0,0.0,           v(1,2,1),p0,nv,nv,            0,0,0,0,    nm,nm,nm,nm),
        new Args("mosque",       10,0, "neig", 0,1, new float[]{0,90,0}, "1/2kyu", 0.0,0.0,0.0,0.0,           v(1,1,1),p0,nv,nv,            0,0,0,0,    nm,nm,nm,nm),
        // Models, each one solid. oni-* lift puka, tank and car by 10 and dodaineko by 36, whose dodai
        // sits at y -33 under neko.
        new Args("puka",         10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(10,10,10),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("tank",         10,0, "neig", 0,1, z_tzxy,              "sbox",   0.0,0.0,0.0,0.0,           v(15,10,20),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("car",          10,0, "neig", 0,1, z_tzxy,              "sbox",   0.0,0.0,0.0,0.0,           v(10,10,20),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("neko",         10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(20,30,24),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("nekoR",        10,0, "neig", 0,1, z_tzxy,              "kyuu",   10.0,0.0,0.0,0.0,          v(20,30,24),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("dodai",        10,0, "neig", 0,1, z_tzxy,              "maru",   0.0,0.0,0.0,0.0,           v(25,3,25),p0,nv,nv,          0,0,0,0,    nm,nm,nm,nm),
        new Args("surf_neko",    10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(20,24,30),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("surf_neko2",   10,0, "neig", 0,1, z_tzxy,              "kyuu",   10.0,0.0,0.0,0.0,          v(20,24,30),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("padd_neko",    10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(24,20,30),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("padd_neko2",   10,0, "neig", 0,1, z_tzxy,              "kyuu",   10.0,0.0,0.0,0.0,          v(24,20,30),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("mati_neko",    10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(20,30,20),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("hima_neko",    10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(24,24,24),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("wipe_neko",    10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(20,16,30),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("snoopy",       10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(8,10,14),p0,nv,nv,          0,0,0,0,    nm,nm,nm,nm),
        new Args("heli",         10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(6,6,12),p0,nv,nv,           0,0,0,0,    nm,nm,nm,nm),
        new Args("raptor",       10,0, "neig", 0,1, z_tzxy,              "sand",   0.0,0.0,0.0,0.0,           v(4,3,8),p0,nv,nv,            0,0,0,0,    nm,nm,nm,nm),
        new Args("whitebase",    10,0, "neig", 0,1, z_tzxy,              "sbox",   0.0,0.0,0.0,0.0,           v(12,6,20),p0,nv,nv,          0,0,0,0,    nm,nm,nm,nm),
        new Args("MSgyan",       10,0, "neig", 0,1, z_tzxy,              "sbox",   0.0,0.0,0.0,0.0,           v(6,12,6),p0,nv,nv,           0,0,0,0,    nm,nm,nm,nm),
        new Args("tentomushi",   10,0, "neig", 0,1, z_tzxy,              "1/2kyu", 0.0,0.0,0.0,0.0,           v(6,4,7),p0,nv,nv,            0,0,0,0,    nm,nm,nm,nm),
        new Args("desert",       10,0, "neig", 0,1, z_tzxy,              "hmaru",  0.0,0.0,0.0,0.0,           v(10,6,14),p0,nv,nv,          0,0,0,0,    nm,nm,nm,nm),
        new Args("gacha",        10,0, "neig", 0,1, z_tzxy,              "sbox",   0.0,0.0,0.0,0.0,           v(20,40,20),p0,nv,nv,         0,0,0,0,    nm,nm,nm,nm),
        new Args("gunma",        10,0, "neig", 0,1, z_tzxy,              "kyuu",   0.0,0.0,0.0,0.0,           v(8,10,8),p0,nv,nv,           0,0,0,0,    nm,nm,nm,nm),
        new Args("hildolfr",     10,0, "neig", 0,1, z_tzxy,              "oct8",   0.0,0.0,0.0,0.0,           v(8,10,14),p0,nv,nv,          0,0,0,0,    nm,nm,nm,nm),
        new Args("masa",         10,0, "neig", 0,1, z_tzxy,              "penta",  0.0,0.0,0.0,0.0,           v(8,6,8),p0,nv,nv,            0,0,0,0,    nm,nm,nm,nm),
        new Args("asshimar",     10,0, "neig", 0,1, z_tzxy,              "maru",   0.0,0.0,0.0,0.0,           v(10,2,10),p0,nv,nv,          0,0,0,0,    nm,nm,nm,nm),
        new Args("gaskin",       10,0, "neig", 0,1, z_tzxy,              "kyuu6",  0.0,0.0,0.0,0.0,           v(6,10,6),p0,nv,nv,           0,0,0,0,    nm,nm,nm,nm),
        new Args("colony",       10,0, "neig", 0,1, z_tzxy,              "maru",   0.0,90.0,0.0,0.0,          v(4,12,4),p0,nv,nv,           0,0,0,0,    nm,nm,nm,nm)
    };
}
