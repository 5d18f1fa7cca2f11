attribute vec3 a_position;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform mat4 u_receiver;
void main() {
 gl_Position = u_projViewTrans * u_receiver * u_worldTrans * vec4(a_position, 1.0);
}
