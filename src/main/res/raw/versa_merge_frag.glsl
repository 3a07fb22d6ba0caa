precision mediump float;
varying vec2 aCoord;
uniform sampler2D vTexture;
uniform sampler2D vBackgroundTexture;
void main() {
    vec4 fg = texture2D(vTexture, aCoord);
    vec4 bg = texture2D(vBackgroundTexture, aCoord);
    gl_FragColor = vec4(mix(bg.rgb, fg.rgb, fg.a), 1.0);
}
