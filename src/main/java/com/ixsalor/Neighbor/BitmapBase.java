/*
 * Builds the view's ground texture from a land image: the image is resized so its shorter side is
 * 1000 px, centre-cropped to the land's x:z proportions in the CUT case, overlaid with the
 * optional plus bitmap at its centre and registered under a fresh dynamic texture name. The
 * previous texture is removed on a short timer, and a BaseBody mesh stretched to the land's size
 * carries the new one. Other methods map world x/z positions onto that bitmap to cut out rotated
 * patches, size meshes by their longest side and add flattened shadow copies of meshes.
 */
package com.ixsalor.Neighbor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.ixsalor.CommonClass.Easy2DUtil.Easy2DView;
import com.ixsalor.CommonClass.GeometryUtil.Mat;
import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Loca;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Unif;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.HashMap;

public class BitmapBase extends Easy2DView {
  public LandSpec land() { return this.land; }

  /**
   * The bitmap is set during construction by bitmap_base_deploy, so it exists once the constructor
   * returns.
   */
  public int[] current_bmp_size() { return new int[] {this.current_bmp.getWidth(), this.current_bmp.getHeight()}; }

  /**
   * Passes ±width·2/height and ±2 to Mat.fru4, so the horizontal extent follows the view's aspect;
   * a 1000×2000 view gives 1 and -1 against 2 and -2.
   */
  private static Unif custom_unif(RelativeLayout.LayoutParams view_layout_params) {
    return new Unif(new float[]{0.4f, 0.4f, 0.4f}, new float[]{0.5f, 0.5f, 0.5f}, 10.0f, new float[]{0.0f, 10.0f, 3.0f},
        Mat.fru4(view_layout_params.width * 2.0f / view_layout_params.height, view_layout_params.width * -2.0f / view_layout_params.height, 2.0f, -2.0f, 9.9f, 9000.0f));
  }

  public BitmapBase(
      Context context,
      RelativeLayout.LayoutParams view_layout_params,
      HashMap<String, Mesh> org_mesh_Dic,
      LandSpec new_land,
      Bitmap new_plus,
      Float new_plus_rotY,
      float[] new_col) {
    super(context, view_layout_params, org_mesh_Dic, new float[]{0, 0, 0, 1}, new Unif(view_layout_params.width, view_layout_params.height), null, 10);
    // These inherited fields start the eye at 300, bounded to 100..1200, with zoom pitch 2.
    EyeRadius = 300.0f;
    EyeRadiusMax = 1200.0f;
    EyeRadiusMin = 100.0f;
    EyeRadiusZoomPitch = 2.0f;
    // Cleared so the first deploy flushes no earlier texture; new_land must be non-null here
    // because bitmap_base_deploy reads land.adju at once.
    this.current_bmp = null;
    Uiu.log("1");
    bitmap_base_deploy(new_land, new_plus, new_plus_rotY, new_col);
    Uiu.log("2");
  }

  /**
   * Shared by all instances: cnt4tex numbers textures and cnt4tmr keeps timer names distinct.
   */
  private static int cnt4tex = 0;
  private static int cnt4tmr = 0;
  private static String DYNAMICTEX_PREF = "DYNAMICTEX_PREF_";
  /**
   * Yields DYNAMICTEX_PREF_0, DYNAMICTEX_PREF_1 and so on, unique in the process since the counter
   * only rises; Category only reaches the log.
   */
  public static String dynamic_tex_name(String Category) {
    Uiu.log(Category+" dynamic_tex_name called returned DYNAMICTEX_PREF "+cnt4tex);
    return DYNAMICTEX_PREF + cnt4tex++;
  }

  public static boolean is_dynamic_tex(String tex_name) {
    if (tex_name == null)
      return false;
    return tex_name.contains(DYNAMICTEX_PREF);
  }

  /**
   * Recycles after 200 ms, so the bitmap must not be drawn once the timer fires.
   */
  public static void flush_bitmap(Bitmap bmp) {
    Uiu.tmr_oneshot("Timer for flush bmp "+cnt4tmr++, 200, () -> bmp.recycle());
  }

  /**
   * Removal waits 100 ms and is skipped if the name is already gone from txtr_Dic, so flushing a
   * name twice is harmless.
   */
  protected void flush_dynamic_tex(String tex_name, String Category) {
    String tmr_name = "Timer for flush tex "+cnt4tmr++;
    Uiu.tmr_oneshot(tmr_name, 100, () -> {
      Uiu.log("%s Bitmap base %s done tex %s", tmr_name, Category, tex_name);
      if (txtr_Dic.get(tex_name) != null)
        remove_txtrdic(tex_name);
    });
  }

  /**
   * Passing only nulls keeps the stored land, plus image, rotation and colour while rebuilding the
   * bitmap from land.bitmap().
   */
  public void map_loaded_handler() {
    if (land.png == null)
      bitmap_base_deploy(null, null, null, null);
  }

  /**
   * Null arguments keep previous values. The old texture's removal is scheduled before the new one
   * is deployed, and the new name always differs, so they never clash.
   */
  public void bitmap_base_deploy(LandSpec new_land, Bitmap new_plus, Float new_plus_rotY, float[] new_col) {
    if (new_land != null) land = new_land;
    if (new_plus != null) plus = new_plus;
    if (new_plus_rotY != null) plus_rotY = new_plus_rotY;
    if (new_col != null) col = new_col;
    Bitmap bmp = null;
    switch (land.adju) {
      case CUT:
        bmp = get_trimmed_bmp_for_mesh(resize_min1000(land.bitmap()));
        break;
      case SCL:
        bmp = resize_min1000(land.bitmap());
        break;
    }
    if (this.current_bmp != null) {
      Uiu.log("this.current_bmp != null >>>> %s is flushed", this.current_tex);
      flush_dynamic_tex(this.current_tex, this.current_tex);
    } else {
      Uiu.log("this.current_bmp == null");
    }
    this.current_bmp = add_image(plus, plus_rotY, bmp);
    this.current_tex = dynamic_tex_name("Tuka BaseBitmap");
    Uiu.log(">>>> new image %s deployed", this.current_tex);
    deploy_txtrdic(this.current_tex, this.current_bmp);
    if (land.mesh_name != null) {
      Mesh mesh = mesh_Dic.get(land.mesh_name);
      float[] dim = Vec.mns(mesh.max(),mesh.min());
      // Stretches the mesh's bounding box to the land: a 2×1×2 mesh on a 100×10×50 land gets
      // scales 50, 10 and 25.
      float[] scl = new float[]{ this.land.xlen / dim[0], this.land.ylen / dim[1], this.land.zlen / dim[2] };
      float[] offset = new float[]{0.0f, land.mesh_height, 0.0f};
      Loca loca = new Loca( scl, 0, 0, 0,null, offset);
      Body body = new Body(land.mesh_name, col, current_tex, loca);
      deploy_bodydic("BaseBody", body);
    } else {
      // Without a mesh name any earlier BaseBody is removed, so no body from here uses the new
      // texture.
      if (body_Dic.get("BaseBody") != null)
        remove_bodydic("BaseBody");
    }
    Uiu.log("-------------- bitmap_base_deploy ended");
  }

  private Bitmap current_bmp = null;
  private String current_tex = null;
  private LandSpec land = null;
  private float[] col;
  private Float plus_rotY = 0f;
  private Bitmap plus = null;

  /**
   * The mesh's x extents (len[0], len[1]) and z extents (len[4], len[5]) become the clip
   * rectangle, so the patch matches the scaled mesh's footprint.
   */
  protected Bitmap get_clipped_bitmap_from_base(float[] start, float[] dir, String mesh_name, float pitch) {
    float[] len = get_mono_length_of_mesh(mesh_name, pitch);
    return get_clipped_bitmap_from_base(start, dir, len[0], len[1], len[4], len[5]);
  }

  protected Bitmap get_clipped_bitmap_from_base(float[] start, float[] dir, float xlen_max, float zlen_max) {
    // Centres the rectangle on start: xlen_max 40 and zlen_max 20 give 20 to each side and 10
    // behind and ahead.
    return get_clipped_bitmap_from_base(start, dir, xlen_max / 2, xlen_max / 2, zlen_max / 2, zlen_max / 2);
  }

  private Bitmap get_clipped_bitmap_from_base(float[] start, float[] dir, float xlen_min, float xlen_max, float zlen_min, float zlen_max) {
    final String errpng = "CommonImage/true_gray.png";
    // A zero land length would divide by zero in the pixel scales below, so a gray asset is
    // returned instead.
    if (land.xlen == 0 || land.zlen == 0)
      return Uiu.assets_png(MainActivity.ma, errpng);
    float width = current_bmp.getWidth();
    float height = current_bmp.getHeight();
    // rotate the base bitmap so that dir points along the bitmap's vertical axis
    float ang = Vec.ang( UZ(), dir ) * (Vec.dot(dir, UX()) < 0 ? -1 : 1);
    Matrix matrix = new Matrix();
    matrix.postRotate(ang);
    // A rotated createBitmap grows to the rotated bounding box, so its centre, not its corner,
    // stays tied to the world origin below.
    Bitmap rot_bmp = Bitmap.createBitmap(current_bmp, 0,0, (int) width, (int) height, matrix, true);
    float[] crs = Vec.uni(Vec.crs(UY(), dir));
    // crs is the sideways axis; the corners lie at start minus the min extents and start plus the
    // max extents along crs and dir, and dir's length multiplies the z extents.
    float[] xzst = Vec.pls(start, Vec.pls(Vec.scl(crs, -xlen_min), Vec.scl(dir, -zlen_min)));
    float[] xzen = Vec.pls(start, Vec.pls(Vec.scl(crs, xlen_max), Vec.scl(dir, zlen_max)));
    // Pixels per world unit: a 1000×2000 bitmap on a 100×200 land gives 10 for both.
    float xscl = width / land.xlen;
    float zscl = height / land.zlen;
    float[] xyzxst = new float[] {xzst[0] * xscl, 0, xzst[2] * zscl};
    float[] xyzxen = new float[] {xzen[0] * xscl, 0, xzen[2] * zscl};
    // Corners are turned by -ang about Y to match the rotated image, then shifted by its centre
    // because world (0,0) maps to the bitmap centre.
    float[] rot_m = Mat.rot4("Y", -ang);
    xyzxst = Mat.m4v3(rot_m, xyzxst);
    xyzxen = Mat.m4v3(rot_m, xyzxen);
    float[] org = new float[] {rot_bmp.getWidth() / 2f, 0, rot_bmp.getHeight() / 2f};
    xyzxst = Vec.pls(org, xyzxst);
    xyzxen = Vec.pls(org, xyzxen);
    // Truncated spans; if either is zero or negative, Bitmap.createBitmap throws
    // IllegalArgumentException.
    int xlen = (int) (xyzxen[0] - xyzxst[0]);
    int zlen = (int) (xyzxen[2] - xyzxst[2]);
    Bitmap clipped_bitmap = Bitmap.createBitmap(xlen, zlen, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(clipped_bitmap);
    Paint paint = new Paint();
    canvas.drawBitmap(rot_bmp, new Rect((int)xyzxst[0], (int)xyzxst[2], (int)xyzxen[0], (int)xyzxen[2]), new Rect(0, 0, xlen, zlen), paint);
    return clipped_bitmap;
  }

  protected void mrefs_ary_add_world_with_shade_old(ArrayList<Body.Mref> mrefs, float siz_y, String mesh_name, float[] col, String tex_name, Loca pose, Loca view) {
    // pose is rebound to the view-applied Loca, which both the mesh and its shadow then use.
    pose = new Loca( Mat.m4m4(view.m4p, pose.m4p), Mat.m4m4(view.m4n, pose.m4n) );
    mrefs.add( new Body.Mref(mesh_name, col, tex_name, pose) );
    // flattened copy of the mesh used as its shadow
    float[] scl = Mat.scl4(1, 0.01f, 1);
    // Y is squashed to 1%, shifted by -siz_y and then by land.shadow_height; only pose.m4p is
    // flattened, and the normal matrix is Mat.uni4().
    float[] tra = Mat.tra4(0, -siz_y, 0);
    float[] stra = Mat.tra4(0, land.shadow_height, 0);
    float[] shd = Mat.m4m4(stra, Mat.m4m4(scl, tra));
    shd = Mat.m4m4(shd, pose.m4p);
    Loca shd_loca = new Loca(shd, Mat.uni4());
    mrefs.add( new Body.Mref(mesh_name, ZV(), "black.png", shd_loca));
  }

  protected float[] get_mono_length_of_mesh(String mesh_name, float pitch) {
    Mesh mesh = mesh_Dic.get(mesh_name);
    float[] max = mesh.max();
    float[] min = mesh.min();
    float[] dim = Vec.mns(max, min);
    // Divides every bound by the longest side: min (-1,0,-2), max (1,3,2) and pitch 8 give longest
    // 4, scale 2, and [2,2,0,6,4,4].
    int max_idx = Uiu.idx(dim, Uiu.max(dim));
    float[] ret = new float[6];
    for (int i=0; i<3; i++) {
      ret[i*2] = -min[i] * pitch / dim[max_idx];
      ret[i*2+1] = max[i] * pitch / dim[max_idx];
    }
    return ret;
  }

  private Bitmap get_trimmed_bmp_for_mesh(Bitmap land_bmp) {
    float x = land_bmp.getWidth();
    float y = land_bmp.getHeight();
    float X = x / this.land.xlen;
    float Y = y / this.land.zlen;
    int st_x, wd_x, st_y, wd_y;
    st_x = st_y = 0;
    // Centre-crops to the land's x:z ratio: a 2000×1000 image on a 100×100 land has X=20, Y=10, so
    // width becomes 1000 starting at 500.
    if (X > Y) {
      wd_x = (int) (y * this.land.xlen / this.land.zlen);
      st_x = (int) ((x - wd_x) / 2);
      wd_y = (int) y;
    } else {
      wd_x = (int) x;
      wd_y = (int) (x * this.land.zlen / this.land.xlen);
      st_y = (int) ((y - wd_y) / 2);
    }
    return Bitmap.createBitmap(land_bmp, st_x, st_y, wd_x, wd_y);
  }

  private static Bitmap resize_min1000(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int min = 1000;
    int newWidth = min;
    int newHeight = min;
    // Shorter side becomes 1000 with aspect kept, enlarging small images too: 3000×2000 gives
    // 1500×1000, and a square gives 1000×1000.
    if (width > height) {
      newHeight = min;
      newWidth = (int) ((float) min * width / height);
    } else {
      newWidth = min;
      newHeight = (int) ((float) min * height / width);
    }
    Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(resizedBitmap);
    Paint paint = new Paint();
    canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, newWidth, newHeight), paint);
    return resizedBitmap;
  }


  private static Bitmap add_image(Bitmap smallBitmap, float degree, Bitmap largeBitmap) {
    int width = largeBitmap.getWidth();
    int height = largeBitmap.getHeight();
    Bitmap resultBitmap = Bitmap.createBitmap(largeBitmap, 0, 0, width, height);
    if (smallBitmap != null) {
      Canvas canvas = new Canvas(resultBitmap);
      Paint paint = new Paint();
      int s_w = smallBitmap.getWidth();
      int s_h = smallBitmap.getHeight();
      {
        Rect srcRect = new Rect(0, 0, s_w, s_h);
        // Integer halves centre the overlay but can drop a pixel: a 101-px-wide image lands in a
        // 100-px rectangle and is scaled slightly.
        int xofst = width / 2 - s_w / 2;
        int yofst = height / 2 - s_h / 2;
        Rect destRect = new Rect(xofst, yofst, width / 2 + s_w / 2, height / 2 + s_h / 2);
        // The canvas turns about the centre only for this draw and is turned back after it; with
        // no overlay the large bitmap is returned unchanged.
        canvas.rotate(-degree, width / 2.0f, height / 2.0f);
        canvas.drawBitmap(smallBitmap, srcRect, destRect, paint);
        canvas.rotate(degree, width / 2.0f, height / 2.0f);
      }
    }
    return resultBitmap;
  }

  public enum Adjust {
    CUT, SCL
  }

  public static float image_HpW(String fname) {
    // Loads from CommonImage/ and returns height over width, so a 500×250 image gives 0.5; the
    // bitmap is recycled first.
    Bitmap bmp = Uiu.assets_png(MainActivity.ma, "CommonImage/"+fname);
    float w = bmp.getWidth();
    float h = bmp.getHeight();
    bmp.recycle();
    return h/w;
  }
}
