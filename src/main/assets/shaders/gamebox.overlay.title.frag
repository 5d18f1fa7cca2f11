#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_texture;
uniform vec3 u_lightDir;
uniform float u_alpha;
varying vec3 v_n;
varying vec2 v_uv;
varying float v_d;
void main() {
 float l = 0.5 + 0.5 * max(dot(v_n, -normalize(u_lightDir)), 0.0);
 vec4 c = texture2D(u_texture, v_uv);
 gl_FragColor = vec4(c.rgb * l * v_d, c.a * u_alpha);
}
