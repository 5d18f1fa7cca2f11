attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
varying vec3 v_n;
varying vec2 v_uv;
uniform mat4 u_projTrans;
uniform mat4 u_worldViewTrans;
uniform mat4 u_worldTrans;
uniform mat4 u_lightProjTrans;
varying vec4 v_light;
void main() {
 v_n = normalize(mat3(u_worldViewTrans) * a_normal);
 v_uv = a_texCoord0;
 v_light = u_lightProjTrans * u_worldTrans * vec4(a_position, 1.0);
 gl_Position = u_projTrans * u_worldViewTrans * vec4(a_position, 1.0);
}
