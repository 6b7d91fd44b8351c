attribute vec3 aPosition;
attribute vec3 aNormal;
attribute vec2 aTexrate;
uniform mat4 uFrustum;
uniform mat4 uM4P;
uniform mat3 uM3N;
varying vec3 vPosition;
varying vec3 vNormal;
varying vec2 vTexrate;

void main() {
    vec4 pos = uM4P * vec4(aPosition, 1.0);
    vPosition = pos.xyz;
    vNormal = uM3N * aNormal;
    vTexrate = aTexrate;
    gl_Position = uFrustum * pos;
}
