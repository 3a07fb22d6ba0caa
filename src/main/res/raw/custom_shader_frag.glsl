precision mediump float;
varying vec2 aCoord;
uniform sampler2D inputImageTexture;
uniform vec4 color;
uniform vec2 outputSize;
uniform float thickness;
uniform float time;
void main() {
    vec4 src = texture2D(inputImageTexture, aCoord);
    vec2 px = aCoord * outputSize;
    float border = step(px.x, thickness) + step(px.y, thickness)
            + step(outputSize.x - thickness, px.x) + step(outputSize.y - thickness, px.y);
    float pulse = 0.5 + 0.5 * sin(time);
    gl_FragColor = mix(src, color, clamp(border, 0.0, 1.0) * pulse);
}
