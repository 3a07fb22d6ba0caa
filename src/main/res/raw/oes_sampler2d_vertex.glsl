attribute vec4 vPosition;
attribute vec4 vCoord;
uniform mat4 textureTransform;
varying vec2 aCoord;
void main() {
    gl_Position = vPosition;
    aCoord = (textureTransform * vCoord).xy;
}
