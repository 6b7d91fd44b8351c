/*
 * Runs a simple 2D scene on top of an OpenGL view, where objects (Mono) live in a key-indexed map
 * and are handled once per timer tick through callbacks chosen by each object's role. Each tick
 * first applies the queued additions and removals. It then runs drive callbacks in ascending key
 * order, checks overlapping pairs for crush callbacks, and asks anime callbacks for a Body to draw
 * before requesting a render. Touches become lines through the scene that are matched against
 * objects by touch radius, nearest first. In "euclidean" mode, two-finger gestures zoom through
 * EyeRadius or rotate. Object changes made during a tick should go through remove_monodic and
 * deploy_monodic so that the key list of the running tick stays valid.
 */
package com.ixsalor.CommonClass.Easy2DUtil;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixsalor.CommonClass.GeometryUtil.Vec;
import com.ixsalor.CommonClass.OpenGLUtil.Body;
import com.ixsalor.CommonClass.OpenGLUtil.Gaze;
import com.ixsalor.CommonClass.OpenGLUtil.Mesh;
import com.ixsalor.CommonClass.OpenGLUtil.Ogu;
import com.ixsalor.CommonClass.OpenGLUtil.OpenGLView;
import com.ixsalor.CommonClass.OpenGLUtil.Unif;
import com.ixsalor.CommonClass.UIRelatedUtil.Uiu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;

public class Easy2DView extends OpenGLView {
	/**
	 * Each call returns a new array, so a caller can change the result without affecting later
	 * calls.
	 */
	protected final float[] ZV() { return new float[] {0,0,0}; }
	protected final float[] SV() { return new float[] {1,1,1}; }
	protected final float[] UX() { return new float[] {1,0,0}; }
	protected final float[] UY() { return new float[] {0,1,0}; }
	protected final float[] UZ() { return new float[] {0,0,1}; }

	/**
	 * EyeRadius is the camera distance that timer_gazer uses on each tick. A pinch sets it only if
	 * the new value lies strictly between EyeRadiusMin and EyeRadiusMax, and EyeRadiusZoomPitch
	 * converts a change in finger distance into a change in radius.
	 */
	protected float EyeRadius=600, EyeRadiusMax=1200, EyeRadiusMin=200, EyeRadiusZoomPitch=0.6f;
	protected HashMap<Integer,Mono> mono_Dic=new HashMap<>();
	/**
	 * A Mono whose visual is null uses visu_Dic.get(role)[vis], so every such role needs an entry
	 * here with an array long enough for vis.
	 */
	protected final HashMap<Integer,Visu[]> visu_Dic=new HashMap<>();
	protected final HashMap<Integer,DriveTask> drive_tasks=new HashMap<>();
	protected final HashMap<Integer,AnimeTask> anime_tasks=new HashMap<>();
	/**
	 * The touch maps and the drive and anime maps are keyed by role, while crush_tasks is keyed by
	 * pair(roleA, roleB).
	 */
	protected final HashMap<Integer,TouchTask> began_tasks=new HashMap<>();
	protected final HashMap<Integer,TouchTask> moved_tasks=new HashMap<>();
	protected final HashMap<Integer,TouchTask> ended_tasks=new HashMap<>();
	protected EmptyTask began_empty=null;
	protected EmptyTask moved_empty=null;
	protected EmptyTask ended_empty=null;
	protected final HashMap<Integer,CrushTask> crush_tasks=new HashMap<>();
	private String TimerName=null;
	/**
	 * Both queues are applied only at the start of the next timer_run, never partway through a
	 * tick.
	 */
	protected HashSet<Integer> mono_remove_queue = new HashSet<>();
	protected HashMap<Integer,Mono> mono_deploy_queue = new HashMap<>();
	protected HashMap<Integer, Uiu.TouchPos> tpos_Dic=new HashMap<>();
	protected int X, Y, W, H;

	/* コンストラクタ */
	protected Easy2DView(Context context, RelativeLayout.LayoutParams params, HashMap<String,Mesh> mesh_dic, float[] col, Unif unif, View[] parent_views, int period) {
		super(context, params, mesh_dic, col, unif);
		X=params.leftMargin; Y=params.topMargin; W=params.width; H=params.height;
		// A period of 0 or less starts no timer, and ticks then only happen once
		// easy2d_timer_start is called.
		if (period>0){easy2d_timer_start(period);}
		touch_views = parent_views;
	}

	/**
	 * True when vec points along the y axis in either direction, because the absolute value of the
	 * dot product is compared with 0.999.
	 */
	protected boolean isUY(float[] vec){return Math.abs(Vec.dot(Vec.uni(vec), UY()))>0.999f;}

	protected void easy2d_timer_start(int period){
		// The old timer is cancelled first so this view never drives two timers at once.
		easy2d_timer_cancel(); TimerName=Uiu.key(8); Uiu.tmr(TimerName, period, this::timer_run);
	}

	protected void easy2d_timer_cancel(){ if (TimerName!=null){Uiu.tmr_cancel(TimerName); TimerName=null;} }

	@Override protected void relayout(RelativeLayout.LayoutParams params, float[] frustum) {
		super.relayout(params, frustum); X=params.leftMargin; Y=params.topMargin; W=params.width; H=params.height;
	}

	/* メソッド */
	public void minimize_reference_counter() {
		//前の画面の残骸をメモリから抹殺する関数。
		//RelativeLayoutの子view=Easy2D.Viewがフィールド参照する変数も片っ端から抹殺する
		((RelativeLayout)(this.getParent())).removeView(this); //親(layout)から自身を削除
		Uiu.tmr_cancel(TimerName); //イベントタイマーを停止
		//以下には, 子が保持してるかもしれない変数を片っ端からデストラクトする.
		drive_tasks.clear(); anime_tasks.clear();
		began_tasks.clear(); moved_tasks.clear(); ended_tasks.clear();
		began_empty=null; moved_empty=null; ended_empty=null;
	}

	/**
	 * Keys are distinct only while key2 stays in 0..99, and order matters: pair(3,7) is 307 while
	 * pair(7,3) is 703.
	 */
	protected int pair(int key1, int key2){return key1*100+key2;}

	/**
	 * Hook that runs at the very start of a tick, before the queues are applied; timer_midst runs
	 * between the drive and crush steps.
	 */
	protected void timer_first(){}
	protected void timer_gazer(){
		// The gaze is rebuilt around the origin on every tick, so a change to EyeRadius shows up
		// on the next tick.
		Gaze nextgaze = Ogu.atu_gaze(EyeRadius, new float[] {0,0,0}); super.update_gaze_if_safe(nextgaze);
	}
	protected void timer_midst(){}

	protected void remove_monodic(int key){mono_remove_queue.add(key);}
	/**
	 * Deploys are applied before removals, so a key that sits in both queues ends up removed; a
	 * deploy to an existing key replaces that Mono.
	 */
	protected void deploy_monodic(int key, Mono value){mono_deploy_queue.put(key, value);}

	public void timer_run(){
		if (!is_surface_created){return;}
		timer_first();
		ArrayList<Integer> keys;
		try {
			//タスク追加・削除予約を実行する
			for(int k:new HashMap<>(mono_deploy_queue).keySet()){
				mono_Dic.put(k, mono_deploy_queue.get(k)); mono_deploy_queue.remove(k);
			}
			for(int k:new HashSet<>(mono_remove_queue)){
				// The body name "Key<k>" matches the one that the anime step deploys, so the
				// object's drawing goes away along with it.
				mono_Dic.remove(k); mono_remove_queue.remove(k); remove_bodydic(String.format("Key%d", k));
			}
			//オブジェクト別に処理 -- ループ中に mono_Dic が変更されるとクラッシュする可能性が高い
			keys = new ArrayList<>(mono_Dic.keySet()); Collections.sort(keys);
		}catch (ConcurrentModificationException e){return;}
		// The keys snapshot fixes the set of objects and their order for the whole tick.
		for(int k:keys){ //mono1 と その描画を決める観測者Visu
			Mono mono1=mono_Dic.get(k); Visu visu1 = mono1.visual!=null ? mono1.visual : visu_Dic.get(mono1.role)[mono1.vis];
			DriveTask dcallback = drive_tasks.get(mono1.role); if (dcallback!=null){dcallback.task(k, mono1, visu1);}
		}
		timer_midst();
		// Each unordered pair is tested once, with k1 larger than k2, and objects whose rad_crush
		// is 0 are skipped. Two objects overlap when the distance between their centres is
		// strictly less than the sum of their radii. The callback for pair(m1.role, m2.role) is
		// tried first. Otherwise the reverse pair is used with the arguments swapped, so the first
		// Mono always carries the first role of the key. Example: key 5 with role 2 and key 3 with
		// role 1 try key 201 and then key 102, which is called as (3, role-1 mono, …, 5, role-2
		// mono).
		if (crush_tasks.size()>0) { //衝突タスクが存在するときだけ重なり合い評価を行う
			for(int i=1;i<keys.size();i++) {
				int k1=keys.get(i); Mono m1=mono_Dic.get(k1); Visu v1 = m1.visual!=null ? m1.visual : visu_Dic.get(m1.role)[m1.vis];
				if (v1.rad_crush!=0) {
					for(int j=0;j<i;j++) { //keyが k2<k1 である k2
						int k2=keys.get(j); Mono m2=mono_Dic.get(k2); Visu v2 = m2.visual!=null ? m2.visual : visu_Dic.get(m2.role)[m2.vis];
						if (v2.rad_crush!=0) {
							if (Vec.abs(Vec.mns(m1.pos,m2.pos))<v1.rad_crush+v2.rad_crush) { //strong-crush: プラスで重ね合い判定!
								CrushTask t=crush_tasks.get(pair(m1.role, m2.role));
								if (t!=null) {t.task(k1, m1, v1, k2, m2, v2);}
								else { //弱い crush 判定. 片方しか crush_task を持っていなかった場合
									t=crush_tasks.get(pair(m2.role, m1.role));
									if (t!=null) {t.task(k2, m2, v2, k1, m1, v1);}
								}
							}
						}
					}
				}
			}
		}
		for(int k:keys){
			Mono mono1=mono_Dic.get(k); Visu visu1 = mono1.visual!=null ? mono1.visual : visu_Dic.get(mono1.role)[mono1.vis];
			AnimeTask acallback=anime_tasks.get(mono1.role);
			// An object queued for removal during this tick is not redrawn, and its old body is
			// removed at the start of the next tick.
			if (acallback!=null && !mono_remove_queue.contains(k)){ //描画する
				Body body = acallback.task(k, mono1, visu1); deploy_bodydic(String.format("Key%d", k), body);
			}
			// age increases for every object in the snapshot, including ones that were not drawn.
			mono1.age++;
		}
		timer_gazer(); super.requestRender();
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event); //一旦super()でsuperクラスのタッチインタラクションを起動したのち, 各種カスタムタスクをスプリッドする.
		HashSet<Integer> ended=new HashSet<>(); //ended状態になったフィンガーID
		// Each pointer's previous and current screen positions become two lines through the
		// current gaze, and these are sent to the task map for that pointer's action. The IDs of
		// ended pointers are removed only after the gesture step, so that step still sees a
		// lifting finger.
		for(int pid:(tpos_Dic=Uiu.touch2td_LolliPop21(this, event, tpos_Dic)).keySet()) { //pidをフィンガーIDとする
			Uiu.TouchPos tpo = tpos_Dic.get(pid); //TouchPosという, prev_x,next_xなど変数を1タッチ分保持するクラスのオブジェクト
			Ogu.Line prevLine=new Ogu.Line(tpo.prev_x, tpo.prev_y, W, H, gaze, unif), //前回のタッチ位置を通る線
			currLine=new Ogu.Line(tpo.next_x, tpo.next_y, W, H, gaze, unif); //今回のタッチ位置を通る線
			switch (tpo.action){
				case "began":
					onTouchEvent_itfclo(prevLine, currLine, began_tasks, began_empty); continue;
				case "moved":
					onTouchEvent_itfclo(prevLine, currLine, moved_tasks, moved_empty); continue;
				case "ended":
					onTouchEvent_itfclo(prevLine, currLine, ended_tasks, ended_empty); ended.add(pid);
			}
		}
		//euclidean pinch and twist
		if (Uiu.atu_mode().equals("euclidean")&&tpos_Dic.size()==2){
			Uiu.TouchPos tpo1=(Uiu.TouchPos)tpos_Dic.values().toArray()[0],
					tpo2=(Uiu.TouchPos)tpos_Dic.values().toArray()[1]; //2指のタッチ情報を取得
			float[] pre1={tpo1.prev_x, tpo1.prev_y, 0}, nex1={tpo1.next_x, tpo1.next_y, 0},
					pre2={tpo2.prev_x, tpo2.prev_y, 0}, nex2={tpo2.next_x, tpo2.next_y, 0}; //軌跡線分の場所
			float len1=Vec.abs(Vec.mns(nex2,nex1)), len0=Vec.abs(Vec.mns(pre2,pre1)); //2指間の開始と終了時の距離
			String mode1=onTouchEvent_dirclo(Vec.mns(pre2,pre1),Vec.mns(nex1,pre1)), //1の移動がどこのエリアから来てどこに行ったか
					mode2=onTouchEvent_dirclo(Vec.mns(pre1,pre2),Vec.mns(nex2,pre2));
			// mode1+mode2 is two characters, so this tests whether both fingers moved toward each
			// other, both moved away, or one did so while the other stayed still. Example: the
			// fingers spread from 100 to 150 apart, so the radius becomes 600-50*0.6=570.
			if ("ii,oo,i-,-i,o-,-o".contains(mode1+mode2)){ //拡大縮小ピンチ判定
				float radius=EyeRadius-(len1-len0)*EyeRadiusZoomPitch;
				if (EyeRadiusMin<radius&&radius<EyeRadiusMax){EyeRadius=radius;}
			} else if ("cc,aa,c-,-c,a-,-a".contains(mode1+mode2)){ //時計反時計回転捻り判定
				// The angle between the old and new finger-to-finger vectors is positive if either
				// finger moved clockwise ("c").
				float angle=Uiu.deg_acos(Vec.dot(Vec.mns(nex2,nex1), Vec.mns(pre2,pre1))/len1/len0)*(
						(mode1+mode2).contains("c")?1:-1); //始点と終点の移動の矢印軸ベクトルの向きにピンチ角度を合わせる
				Uiu.atu_rotH(angle);
			}
			if (tpo1.action.equals("ended")){tpos_Dic.remove(tpos_Dic.keySet().toArray()[0]);}
			if (tpo2.action.equals("ended")){tpos_Dic.remove(tpos_Dic.keySet().toArray()[1]);}
		}
		for(int pid:ended){tpos_Dic.remove(pid);} //ended状態のタッチ情報は消してしまう
		if (touch_views!=null) {
			// The raw event is passed to each parent view, so those views receive the touch too.
			for(View v:touch_views) {v.onTouchEvent(event);}
		}
		return true; //ここで, isClickable=trueにしてないViewが持つlistenerは, 基本全て側にタッチインタラクションが奪われる
	} //Easy2DView上におけるタッチの基本オペレーション

	/**
	 * An object counts as a candidate only when its position projects strictly between the start
	 * and end of the current line, and it is hit when its smaller distance to either line is less
	 * than rad_touch. The sort key is the projection along the line minus the half-chord
	 * sqrt(r²-d²): projection 100, rad_touch 10 and distance 6 give 100-8=92. Hits are passed to
	 * the callbacks in ascending key order as rank m out of isct_len, and a touch with no hits
	 * goes to the empty task instead.
	 */
	private void onTouchEvent_itfclo(Ogu.Line prevLine, Ogu.Line currLine, HashMap<Integer,TouchTask> tt_Dic, EmptyTask et){ //タッチイベントの基本構造
		ArrayList<Integer> isct_ids=new ArrayList<>(); ArrayList<Float> isct_dsts=new ArrayList<>();
		for(int k1:mono_Dic.keySet()) {
			Mono mono1=mono_Dic.get(k1); Visu visu1 = mono1.visual!=null ? mono1.visual : visu_Dic.get(mono1.role)[mono1.vis];
			float[] dir=Vec.mns(currLine.pe,currLine.ps), //線の方向ベクトルを得る
			vtr=Vec.mns(mono1.pos,currLine.ps), vtr2=Vec.mns(mono1.pos,currLine.pe);//線始点方向と終点方向を見る
			if (Vec.dot(dir,vtr)>0&&Vec.dot(dir,vtr2)<0){ //線の起点の側にありすぎず, 終点の側にありすぎず
				float rad=Math.min(Ogu.dst(currLine,mono1.pos), Ogu.dst(prevLine,mono1.pos)); //両線分とオブジェクトの距離の小さい方
				if (rad<visu1.rad_touch){
					isct_ids.add(k1); isct_dsts.add(Vec.dot(vtr,Vec.uni(dir))-(float)Math.sqrt(visu1.rad_touch*visu1.rad_touch-rad*rad));
				}
			}
		}
		int isct_len=isct_ids.size();
		if (isct_len==0){if(et!=null){et.task(prevLine,currLine);}}
		else {
			ArrayList<Float> isct_dsts2 = new ArrayList<>(isct_dsts); Collections.sort(isct_dsts2);
			for(int m=0;m<isct_dsts2.size();++m) {
				// A visited hit's distance is cleared, so equal distances reach each object once.
				int i2 = isct_dsts.indexOf(isct_dsts2.get(m)); isct_dsts.set(i2, null); int k2 = isct_ids.get(i2);
				Mono mono2=mono_Dic.get(k2);
				if (mono2 != null && tt_Dic.get(mono2.role)!=null){
					tt_Dic.get(mono2.role).task(k2, mono2, prevLine, currLine, m, isct_len);
				}
			}
		}
	}
	/**
	 * Classifies a finger's movement then against the direction from, which points toward the
	 * other finger. Under 0.1 is "-", under 45° is "i", 135° or more is "o", and otherwise the
	 * sign of the z of the cross product gives "c" or "a". Example: from (10,0,0) and then (0,5,0)
	 * give 90° and a z of 50, so the result is "a".
	 */
	private String onTouchEvent_dirclo(float[] from, float[] then){
		if (Vec.abs(then)<0.1){return "-";}
		float deg=Uiu.deg_acos(Vec.dot(from,then)/Vec.abs(from)/Vec.abs(then));
		if (deg<45){return "i";} else if (deg<135){return Vec.dot(Vec.crs(from,then),UZ())<0?"c":"a";} else {return "o";}
	}

	public interface DriveTask { void task(int key, Mono mono, Visu visu); }
	public interface AnimeTask { Body task(int key, Mono mono, Visu visu); }
	/**
	 * rank is 0 for the hit closest to the line's start, and isct_len is the number of objects hit
	 * by the same touch.
	 */
	public interface TouchTask { void task(int key1, Mono mono, Ogu.Line prevLine, Ogu.Line currLine, int rank, int isct_len); }
	public interface EmptyTask { void task(Ogu.Line prevLine, Ogu.Line currLine); }
	public interface CrushTask{ void task(int key1, Mono mono1, Visu visu1, int key2, Mono mono2, Visu visu2); }
	/**
	 * This may be null, in which case touches are not forwarded.
	 */
	private View[] touch_views;
}
