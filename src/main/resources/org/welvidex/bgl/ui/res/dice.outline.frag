#ifdef GL_ES
precision mediump float;
#endif
uniform vec4 u_color;
uniform vec4 u_lightPos;
void main() {
 gl_FragColor = vec4(u_color.rgb, u_color.a * clamp(1.0 - u_lightPos.w, 0.0, 1.0));
}
