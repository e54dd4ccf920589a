/*
 * Plays a movie through native code addressed by an int handle: a static block loads the native
 * library when the class is first initialized, a constructor opens the file and binds the frame
 * buffer, and each other method passes the handle to a native call. The buffer is either memory
 * the native side allocates, viewed as big-endian ints, or a caller's pool that must hold one
 * width-by-height frame. Control setters return this so calls can be chained.
 */
package prg.innards.graphics.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import prg.innards.appcore.ResourceLocator;
import prg.innards.util.log.Log;

/**
 *  Movie playback via native code
 */
public class QTVideo{

    static{
        Log.println(" loading libCharactersGL");
        // System.load takes an absolute file path; a failure here stops class initialization, so
        // no native method is reached.
        System.load(ResourceLocator.getPathForResource("libCharactersGL.jnilib"));
    }

    //native frame buffer
    IntBuffer buffer;

    //native movie handle
    int nativeHandle;

    public QTVideo(String path){
        nativeHandle = nativeCreateFromFile(path);
        // The int view shares the native bytes, so frames written natively show through
        // getBuffer(); each int reads its four bytes most significant first.
        buffer = nativeCreateBuffer(nativeHandle).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
    }

    public QTVideo(String path, IntBuffer memoryPool){
        nativeHandle = nativeCreateFromFileAndPool(path, memoryPool);
        buffer = memoryPool;

        // Runs after native creation because width and height come from the handle. Example: a
        // 320x240 movie needs a capacity of at least 76800 ints.
        if(memoryPool.capacity() < (getWidth()*getHeight())){
            throw new IllegalArgumentException("memory pool is wrong size <"+memoryPool.capacity()+"> <"+getWidth()+"> <"+getHeight()+">");
        }
    }

    public IntBuffer getBuffer(){
        return buffer;
    }

    public int getHeight(){
        return nativeHeight(nativeHandle);
    }

    public int getWidth(){
        return nativeWidth(nativeHandle);
    }

    public int idle(){
        return nativeIdle(nativeHandle);
    }


    //jni functions

    private native ByteBuffer nativeCreateBuffer(int handle);
    private native int nativeCreateFromFile(String path);
    private native int nativeCreateFromFileAndPool(String path, IntBuffer memoryPool);
    private native int nativeHeight(int handle);
    private native int nativeIdle(int handle);
    private native int nativePlay(int handle);
    private native int nativeStop(int handle);
    private native int nativeSetPlaybackFPS(int handle, float fps);
    private native int nativeSetLooped(int handle, int looped);
    private native int nativeWidth(int handle);


    private native float nativeGetPositionInSeconds(int handle);
    private native int nativeSetPositionInSeconds(int handle, float seconds);
    private native float nativeGetPositionInFrames(int handle);
    private native int nativeSetPositionInFrames(int handle, float frames);

    private native float nativeGetDurationInFrames(int handle);
    private native float nativeGetDurationInSeconds(int handle);




    /**
     * The native result code is discarded; chain as new QTVideo(path).setLooped(true).play().
     */
    public QTVideo play(){
        nativePlay(nativeHandle);
        return this;
    }

    public QTVideo stop(){
        nativeStop(nativeHandle);
        return this;
    }

    public QTVideo setPlaybackFPS(float fps){
        nativeSetPlaybackFPS(nativeHandle,fps);
        return this;
    }

    /**
     * Passes true as 1 and false as 0.
     */
    public QTVideo setLooped(boolean b){
        nativeSetLooped(nativeHandle, b?1:0);
        return this;
    }

    /**
     * Returns the duration in frames.
     */
    public float getDuration(){
        // Same native call as getDurationInFrames; the float type lets fractional frame counts
        // through.
        return nativeGetDurationInFrames(nativeHandle);
    }

    /**
     * Returns the duration in frames.
     */
    public float getDurationInFrames(){
        return nativeGetDurationInFrames(nativeHandle);
    }

    /**
     * Returns the duration in seconds.
     */
    public float getDurationInSeconds(){
        return nativeGetDurationInSeconds(nativeHandle);
    }


    /**
     * Returns the current time in frames.
     */
    public float getPosition(){
        return nativeGetPositionInFrames(nativeHandle);
    }


    /**
     * Sets the current time in frames.
     */
    public void setPosition(float to){
        nativeSetPositionInFrames(nativeHandle,to);
    }

    /**
     * Returns the current time in frames.
     */
    public float getPositionInFrames(){
        return nativeGetPositionInFrames(nativeHandle);
    }


    /**
     * Sets the current time in frames.
     */
    public void setPositionInFrames(float to){
        nativeSetPositionInFrames(nativeHandle,to);
    }

    /**
     * Returns the current time in seconds.
     */
    public float getPositionInSeconds(){
        return nativeGetPositionInSeconds(nativeHandle);
    }


    /**
     * Sets the current time in seconds.
     */
    public void setPositionInSeconds(float to){
        nativeSetPositionInSeconds(nativeHandle,to);
    }

}
