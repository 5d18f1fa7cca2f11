#ifdef GL_ES
precision mediump float;
#endif
varying float v_z;
void main() {
 gl_FragColor = vec4(v_z, v_z, v_z, 1.0);
}
