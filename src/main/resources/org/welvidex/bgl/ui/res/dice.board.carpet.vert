attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
varying vec3 v_n;
varying vec2 v_uv;
uniform mat4 u_mvp;
uniform mat4 u_lightProjTrans;
varying vec4 v_light;
void main() {
 v_n = a_normal;
 v_uv = a_texCoord0;
 v_light = u_lightProjTrans * vec4(a_position, 1.0);
 gl_Position = u_mvp * vec4(a_position, 1.0);
}
