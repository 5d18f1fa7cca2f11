#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_colorMap;
uniform sampler2D u_depthMap;
varying vec2 v_uv;
varying vec4 v_light;
uniform float u_alpha;
uniform float u_ambient;
void main() {
 float s = texture2D(u_depthMap, v_light.xy * 0.5 + 0.5).r < v_light.z * 0.5 + 0.5 ? u_ambient : 1.0;
 vec4 c = texture2D(u_colorMap, v_uv);
 gl_FragColor = vec4(c.rgb * s, c.a * u_alpha);
}
