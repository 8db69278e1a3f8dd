/*
 * Draws a photo's bitmap as one texture stretched over the whole view, with no projection, so an
 * equirectangular image stays flat. The UI thread hands a Photo to setTexture, which stores it in
 * the renderer's volatile fields and raises a change flag. The GL thread then reads them in
 * onDrawFrame, uploads the bitmap only when the flag is set, and draws a full-screen quad made of
 * two triangles. Frames are drawn only on request, not continuously.
 */
package com.jalnevo.glview;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;

import com.jalnevo.model.Photo;
import com.jalnevo.model.RotateInertia;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 写真をテクスチャとして表示するGLビュー（全天球画像は正距円筒のまま平面に表示する）。
 */
public class GLPhotoView extends GLSurfaceView {
    /**
     * Created with the view and shared with setTexture, which writes the renderer's volatile
     * fields from the calling thread.
     */
    private final PhotoRenderer mRenderer = new PhotoRenderer();
    private RotateInertia mRotateInertia = RotateInertia.INERTIA_0;

    public GLPhotoView(Context context) {
        this(context, null);
    }

    public GLPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An OpenGL ES 2 context is needed for the GLES20 shader calls, and the version must be
        // set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(mRenderer);
        // Must follow setRenderer; frames are drawn only after requestRender or a surface change,
        // which is why setTexture calls requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * 表示する写真を設定する。
     */
    public void setTexture(Photo photo) {
        // Both fields are volatile because onDrawFrame reads them on the GL thread, not the thread
        // calling this method.
        mRenderer.mPhoto = photo;
        mRenderer.mTextureChanged = true;
        requestRender();
    }

    public void setmRotateInertia(RotateInertia rotateInertia) {
        mRotateInertia = rotateInertia;
    }

    private static class PhotoRenderer implements GLSurfaceView.Renderer {
        private static final String VERTEX_SHADER =
                "attribute vec4 aPosition;\n"
                + "attribute vec2 aTexCoord;\n"
                + "varying vec2 vTexCoord;\n"
                + "void main() {\n"
                + "  gl_Position = aPosition;\n"
                + "  vTexCoord = aTexCoord;\n"
                + "}\n";
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                + "varying vec2 vTexCoord;\n"
                + "uniform sampler2D uTexture;\n"
                + "void main() {\n"
                + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
                + "}\n";
        /**
         * Interleaved quad drawn as a triangle strip: each vertex is 4 floats (16 bytes), the
         * stride used in onDrawFrame. The v coordinate is 0 at the top (y = 1) because the
         * bitmap's first row is uploaded as texture row 0, which keeps the image upright.
         */
        private static final float[] VERTICES = {
                // x, y, u, v
                -1f, -1f, 0f, 1f,
                1f, -1f, 1f, 1f,
                -1f, 1f, 0f, 0f,
                1f, 1f, 1f, 0f,
        };

        /**
         * Written by setTexture on another thread and read on the GL thread, hence volatile.
         */
        private volatile Photo mPhoto;
        private volatile boolean mTextureChanged;
        private int mProgram;
        private int mTextureId;
        private FloatBuffer mVertexBuffer;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Direct buffer in native byte order, as glVertexAttribPointer requires; 16 floats
            // times 4 bytes is 64 bytes.
            mVertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mVertexBuffer.put(VERTICES).position(0);
            mProgram = GLES20.glCreateProgram();
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(mProgram);
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];
            // A new surface brings a new GL context and texture name, so the current bitmap must
            // be uploaded again on the next frame.
            mTextureChanged = true;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            // Clearing comes first, so a missing photo or bitmap leaves a black view.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            Photo photo = mPhoto;
            if (photo == null || photo.getPhoto() == null) {
                return;
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            // Uploading only on change avoids sending the whole bitmap every frame; linear
            // filtering and edge clamping are set on the bound texture before the upload.
            if (mTextureChanged) {
                Bitmap bitmap = photo.getPhoto();
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                mTextureChanged = false;
            }
            GLES20.glUseProgram(mProgram);
            int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
            mVertexBuffer.position(0);
            // Positions start at float 0 and texture coordinates at float 2 of each 16-byte
            // vertex; the buffer position is read when each pointer is set, so these position and
            // pointer calls must stay in this order.
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(position);
            mVertexBuffer.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, mVertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoord);
            // Four vertices in strip order make two triangles covering the viewport from -1 to 1
            // on both axes.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        /**
         * Compiles one shader and returns its handle for glAttachShader in onSurfaceCreated.
         */
        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
