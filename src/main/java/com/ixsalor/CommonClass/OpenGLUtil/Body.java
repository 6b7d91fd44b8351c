/*
 * Groups one or more named parts, each with a colour array, texture name and its own Loca, under
 * one Loca for the whole body.
 */
package com.ixsalor.CommonClass.OpenGLUtil;

public class Body {
    public Mref mref[];
    public Loca loca;
    public static class Mref {
        public String name;
        public float col[];
        public String tex;
        public Loca loca;
        public Mref(String name, float col[], String texture, Loca loca) {
            this.name = name;
            this.col = col;
            this.tex = texture;
            this.loca = loca;
        }
    }

    public Body(Mref mref[], Loca loca) {
        this.mref = mref;
        this.loca = loca;
    }

    public Body(String name, float col[], String texture, Loca loca) {
        mref = new Mref[1];
        // The single part gets a fresh default Loca, so the caller's loca is stored only on the
        // body.
        mref[0] = new Mref(name, col, texture, new Loca());
        this.loca = loca;
    }
}
