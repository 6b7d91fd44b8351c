#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform float uShines;
uniform vec3 uDiffuse;
uniform vec3 uSpecular;
uniform vec3 uLightPos;
uniform vec3 uAmbient;
uniform sampler2D uTexture;
varying vec3 vPosition;
varying vec3 vNormal;
varying vec2 vTexrate;

void main() {
    vec4 tex = texture2D(uTexture, vTexrate);
    vec3 n = normalize(vNormal);
    vec3 l = normalize(uLightPos - vPosition);
    float d = max(dot(n, l), 0.0);
    float s = d > 0.0 ? pow(max(dot(reflect(-l, n), normalize(-vPosition)), 0.0), uShines) : 0.0;
    gl_FragColor = vec4(tex.rgb * (uAmbient + uDiffuse * d) + uSpecular * s, tex.a);
}
