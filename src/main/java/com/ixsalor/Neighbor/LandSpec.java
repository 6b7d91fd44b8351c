/*
 * Describes one land: texture adjustment, image name, extents, shape type and mesh heights, with
 * bitmap() choosing which image to show.
 */
package com.ixsalor.Neighbor;

import android.graphics.Bitmap;

import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

public class LandSpec{

	public BitmapBase.Adjust adju;
	public String png;
	public float xlen;
	public float ylen;
	public float zlen;
	public Lt lt;
	public String mesh_name;
	public float mesh_height;
	public float shadow_height;

	public LandSpec(
			final BitmapBase.Adjust adju
			, final String png
			, final float xlen
			, final float ylen
			, final float zlen
			, final Lt lt
			, final String mesh_name
			, float mesh_height
			, float shadow_height
	){
		this.adju = adju;
		this.png = png;
		this.xlen = xlen;
		this.ylen = ylen;
		this.zlen = zlen;
		this.lt = lt;
		this.mesh_name = mesh_name;
		this.mesh_height = mesh_height;
		this.shadow_height = shadow_height;
	}

	public Bitmap bitmap(){
		// A named png loads from CommonImage. Without one, MainActivity.loaded_map is used, and
		// splash.png is the fallback when that is null.
		if(png != null){
			return Uiu.assets_png(MainActivity.ma, "CommonImage/"+this.png);
		}else{
			if(MainActivity.loaded_map == null)
				return Uiu.assets_png(MainActivity.ma, "CommonImage/splash.png");
			else
				return MainActivity.loaded_map;
		}
	}



	public enum Lt {CIRCLE, SQUARE}

}
