attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
varying float v_z;
void main() {
 gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
 v_z = gl_Position.z / gl_Position.w * 0.5 + 0.5;
}
