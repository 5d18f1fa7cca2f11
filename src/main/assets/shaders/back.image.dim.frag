#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_uv;
uniform sampler2D u_texture;
uniform vec2 u_texScale;
void main() {
 vec4 c = v_color * texture2D(u_texture, v_uv);
 gl_FragColor = vec4(0.6, 0.6, 0.6, 1.0) * v_color * texture2D(u_texture, v_uv * u_texScale);
}
