#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_uv;
uniform sampler2D u_texture;
void main() {
 vec4 c = v_color * texture2D(u_texture, v_uv);
 gl_FragColor = c;
}
