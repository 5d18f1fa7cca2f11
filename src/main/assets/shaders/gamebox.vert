attribute vec3 a_position;
attribute vec3 a_normal;
attribute vec2 a_texCoord0;
varying vec3 v_n;
varying vec2 v_uv;
uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;
uniform vec3 u_cameraPosition;
varying float v_d;
void main() {
 vec4 p = u_worldTrans * vec4(a_position, 1.0);
 v_n = normalize(mat3(u_worldTrans) * a_normal);
 v_uv = a_texCoord0;
 v_d = clamp(1.0 - 0.05 * length(u_cameraPosition - p.xyz), 0.5, 1.0);
 gl_Position = u_projViewTrans * p;
}
