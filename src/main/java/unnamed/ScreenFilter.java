/*
 * Base filter that owns a shader program and a full-screen quad, and draws a frame's 2D texture
 * into whatever framebuffer is currently bound. The constructor only reads shader sources and
 * fills the vertex and texture buffers, so it makes no GL calls. init then records the output size
 * and builds the program, which needs a current GL context. release deletes the program.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

import com.bilibili.mediasdk.R;
import com.bilibili.mediasdk.filter.VideoFrame;
import com.bilibili.mediautils.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//The base class of screen filters
public class ScreenFilter {
    protected String vertexSharderStr;
    protected String framentShaderStr;

    protected int mVertexShaderId;
    protected int mFragmentShaderId;

    protected int mProgramId;

    protected int vCoord;
    protected int vPosition;

    protected int vMatrix;
    protected int vTexture;
    /**
     * Both buffers hold four 2-float vertices in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right; entry i of one pairs with entry i of the other.
     */
    protected FloatBuffer mVertexBuffer;
    protected FloatBuffer mTextureBuffer;
    protected int mOutputWidth, mOutputHeight;

    public ScreenFilter(Context context) {
        this(context, R.raw.base_vertex, R.raw.base_frag);
    }

    public ScreenFilter(Context context, int vertexSharerId, int fragmentSharerId) {
        mVertexShaderId = vertexSharerId;
        mFragmentShaderId = fragmentSharerId;

        // glVertexAttribPointer reads client memory, so the buffers are direct and in native byte
        // order.
        mVertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.clear();
        mVertexBuffer.put(new float[]{
                //前两位为顶点坐标
                -1f, -1f,
                1f, -1f,
                -1f, 1f,
                1f, 1f

        });

        //一个float是4个字节，考虑一个顶点是两个float，四个顶点总共32字节
        mTextureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureBuffer.clear();
        // Texture t runs opposite to vertex y, so (-1,-1) samples (0,1) and the image is flipped
        // vertically.
        mTextureBuffer.put(new float[]{
                //前两位是纹理坐标
                0f, 1f,
                1f, 1f,
                0f, 0f,
                1f, 0f
        });
        // Sources are read here but only compiled in loadProgram.
        vertexSharderStr = GlUtil.readTextFromRawResource(context, mVertexShaderId);
        framentShaderStr = GlUtil.readTextFromRawResource(context, mFragmentShaderId);
    }

    protected void loadProgram() {
        //加载顶点着色器代码和片段着色器代码，生成一个OpenGL Program，赋值到mProgramId
        mProgramId = GlUtil.createProgram(vertexSharderStr, framentShaderStr);
        GlUtil.checkGlError("createProgram");
        //得到mProgramId中定义的vPosition、vCoord、vMatrix、vTexture的参数索引位置
        vPosition = GLES20.glGetAttribLocation(mProgramId, "vPosition");
        vCoord = GLES20.glGetAttribLocation(mProgramId, "vCoord");
        vMatrix = GLES20.glGetUniformLocation(mProgramId, "vMatrix");
        vTexture = GLES20.glGetUniformLocation(mProgramId, "vTexture");
        GlUtil.checkGlError("glGetAttribLocation");
    }

    /**
     * 默认返回true
     *
     * @return true
     */
    public boolean doWork() {
        return true;
    }

    /**
     * 设置参数，默认不做处理
     */
    public void setParameter(String key, Object value) {

    }

    /**
     * 获取参数，默认返回null
     */
    public Object getParameter(String key, Object defaultValue) {
        return null;
    }

    /**
     * Must be called with a current GL context, since loadProgram creates the program there.
     */
    public void init(int outputWidth, int outputHeight) {
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        loadProgram();
    }

    /**
     * Deletes only the program; the direct buffers are left to garbage collection.
     */
    public void release() {
        GLES20.glDeleteProgram(mProgramId);
    }

    public VideoFrame drawFrame(VideoFrame videoFrame) {
        /* 控制显示的位置和大小，即view的大小 */
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glUseProgram(mProgramId);

        // Rewinds to the first vertex, since an earlier put leaves the position at the end.
        mVertexBuffer.position(0);
        //设置顶点坐标属性的值，将顶点坐标属性与顶点坐标，坐标分隔以及偏移量绑定起来
        GLES20.glVertexAttribPointer(vPosition, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(vPosition);

        mTextureBuffer.position(0);
        GLES20.glVertexAttribPointer(vCoord, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(vCoord);
        //设置纹理单元，这里是指第一个纹理单元，glActiveTexture(GL_TEXTURE0)对应0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        //绑定纹理对象
        /**
         * glBindTexture()
         * 第一个参数表示目标类型
         * GL_TEXTURE_2D	2D 纹理
         * GL_TEXTURE_CUBE_MAP	立方体
         *
         * 第二个参数是纹理ID
         */
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoFrame.textureId);
        //将纹理单元(也就是0)赋值给着色器program中的vTexture属性
        GLES20.glUniform1i(vTexture, 0);
        //OpenGL通过顶点坐标的索引，从已经发送到GPU的顶点数组中获取顶点数组，组成相应的图形
        //从0开始取四个点，每个点有两维，最终得到一个四边形，用三角形带（triangle strip）的方式
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Only the texture is unbound; the attribute arrays stay enabled and the program stays in
        // use after return.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glFinish();
        return videoFrame;
    }


}
