precision mediump float;
varying vec2 aCoord;
uniform sampler2D vTexture;
uniform sampler2D vTexture2;
void main() {
    vec4 top = texture2D(vTexture2, aCoord);
    vec4 base = texture2D(vTexture, aCoord);
    gl_FragColor = vec4(mix(base.rgb, top.rgb, top.a), 1.0);
}
