/*
 * Holds the changeable state of one scene object. Easy2DView uses role to pick callbacks and
 * default looks, pos to test crush overlap and touch hits, and visual or vis to choose the look,
 * and adds one to age on every tick.
 */
package com.ixsalor.CommonClass.Easy2DUtil;

import com.ixsalor.CommonClass.GeometryUtil.Vec;

public class Mono {
	public int role;
	public float pit;
	public float[] pos;
	public float[] mvu;
	public float rotZ;
	public int vis; //visual が null の時に visu_Dic の role 別配列から見え方を選ぶ添字
	public Visu visual;
	public float run;
	public float dat1, dat2;
	public int age;
	public Mono(int r, float p, float x, float y, float z, float[] M, float rz, int v, Visu vl, float ru, float d1, float d2, int a) {
		role=r;pit=p; pos=new float[] {x,y,z}; mvu=Vec.copy(M); rotZ=rz; vis=v; visual=vl; run=ru; dat1=d1; dat2=d2; age=a;
	}
	public Mono(int r, float p, float x, float y, float z, float[] M, float rz, int v, float ru, float d1, float d2, int a) {
		this(r,p,x,y,z, M, rz, v, null, ru, d1, d2, a);
	}
	/**
	 * vis is set to -1, so visual must not be null or the visu_Dic lookup fails.
	 */
	public Mono(int r, float p, float x, float y, float z, float[] M, float rz, Visu vl, float ru, float d1, float d2, int a) {
		this(r,p,x,y,z, M, rz, -1, vl, ru, d1, d2, a);
	}
}
