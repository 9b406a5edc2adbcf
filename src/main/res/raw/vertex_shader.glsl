attribute vec4 av_Position;
attribute vec4 af_Position;
varying vec2 v_texPosition;

void main() {
    v_texPosition = af_Position.xy;
    gl_Position = av_Position;
}
