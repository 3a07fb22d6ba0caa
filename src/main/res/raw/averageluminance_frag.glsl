precision mediump float;
varying vec2 aCoord;
uniform sampler2D vTexture;
void main() {
    vec3 rgb = texture2D(vTexture, aCoord).rgb;
    float l = dot(rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(l, l, l, 1.0);
}
