#ifdef GL_ES
precision mediump float;
#endif
uniform sampler2D u_colorMap;
uniform sampler2D u_depthMap;
varying vec2 v_uv;
varying vec4 v_light;
uniform float u_alpha;
uniform float u_ambient;
uniform float u_diffuse;
uniform float u_specular;
uniform float u_shininess;
uniform vec3 u_cameraSpaceLightDir;
float light(vec3 n) {
 vec3 l = normalize(u_cameraSpaceLightDir);
 float d = max(dot(n, l), 0.0);
 return u_ambient + u_diffuse * d + u_specular * pow(d, u_shininess);
}
varying vec3 v_n;
void main() {
 float s = texture2D(u_depthMap, v_light.xy * 0.5 + 0.5).r < v_light.z * 0.5 + 0.5 ? 0.6 : 1.0;
 vec4 c = texture2D(u_colorMap, v_uv);
 gl_FragColor = vec4(c.rgb * light(normalize(v_n)) * s, c.a * u_alpha);
}
