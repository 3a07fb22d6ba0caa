precision mediump float;
varying vec2 aCoord;
uniform sampler2D vTexture;
uniform float degree;
void main() {
    vec2 c = aCoord - vec2(0.5);
    float s = sin(degree);
    float co = cos(degree);
    vec2 r = vec2(c.x * co - c.y * s, c.x * s + c.y * co) + vec2(0.5);
    gl_FragColor = texture2D(vTexture, r);
}
