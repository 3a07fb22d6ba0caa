precision mediump float;
varying vec2 aCoord;
uniform sampler2D vTexture;
uniform sampler2D vMaskTexture;
uniform float uStroke;
uniform float uStrokeMin;
uniform float uStrokeMax;
uniform float uFrameWidth;
uniform float uFrameHeight;
void main() {
    vec4 color = texture2D(vTexture, aCoord);
    float mask = texture2D(vMaskTexture, aCoord).r;
    float edge = smoothstep(uStrokeMin, uStrokeMax, mask) * (1.0 - smoothstep(uStrokeMax, 1.0, mask));
    vec3 rgb = mix(color.rgb, vec3(1.0), edge * uStroke);
    gl_FragColor = vec4(rgb, mask);
}
