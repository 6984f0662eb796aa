/*
 * Plays a video from a Uri, muted and looping, onto the view's SurfaceTexture through one
 * MediaPlayer created with the view. When the texture appears it is wrapped in a Surface for the
 * player, and when it goes the Surface is detached and released. loadAndStart resets the player
 * and prepares the new source asynchronously; on preparation the picture is scaled to the view's
 * width and centred vertically, then playback starts. The host's lifecycle pauses, resumes and
 * finally releases the player. An onVideoReady callback, settable from data binding, runs shortly
 * after playback begins.
 */
package fenrelia.library.widgets

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.media.MediaPlayer.OnPreparedListener
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import android.view.View
import androidx.databinding.BindingMethod
import androidx.databinding.BindingMethods
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import fenrelia.library.utils.ActivityUtils
import java.io.IOException

private const val TAG = "VideoTextureView"

/**
 * A TextureView to load and play a video file.
 */
@BindingMethods(
        BindingMethod(
                type = VideoTextureView::class,
                attribute = "onVideoReady",
                method = "setOnVideoReady"
        )
)
class VideoTextureView : TextureView, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, SurfaceTextureListener, LifecycleObserver {
    private var surface: Surface? = null
    /**
     * Last Uri passed to loadAndStart; a repeated call with an equal Uri only resumes playback
     * instead of reloading.
     */
    private var oldUri: Uri? = null
    /**
     * Guards every player call: set only in onPrepared and cleared when a new video is loaded and
     * in onDestroy, so controls made before preparation or after release do nothing.
     */
    private var mMediaPlayerReady = false

    /**
     * Invoked 150 ms after the player starts; null means nothing is notified.
     */
    private var onVideoReady: (() -> Unit)? = null
    /**
     * One player serves the view for its whole life: it is reset between videos and released in
     * onDestroy.
     */
    private val mMediaPlayer = MediaPlayer()

    fun setOnVideoReady(listener: (() -> Unit)?) {
        onVideoReady = listener
    }

    private val lifecycle: Lifecycle
        /**
         * Looked up through the context on each access; the cast throws ClassCastException if the
         * host that ActivityUtils returns is not a LifecycleOwner.
         */
        private get() = (ActivityUtils.get(context) as LifecycleOwner).lifecycle

    constructor(context: Context) : super(context) {
        // Registering in every constructor ties the player to the host's pause, resume and destroy
        // events from construction on.
        surfaceTextureListener = this
        mMediaPlayer.setOnCompletionListener(this)
        lifecycle.addObserver(this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        surfaceTextureListener = this
        mMediaPlayer.setOnCompletionListener(this)
        lifecycle.addObserver(this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        surfaceTextureListener = this
        mMediaPlayer.setOnCompletionListener(this)
        lifecycle.addObserver(this)
    }

    fun play() {
        Log.d(TAG, "start() called")
        if (mMediaPlayerReady) {
            mMediaPlayer.start()
        }
    }

    fun pause() {
        if (mMediaPlayerReady && mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
    }

    fun stop() {
        if (mMediaPlayerReady) {
            // Turning looping off lets the current pass play to its end, where it stops instead of
            // starting over.
            mMediaPlayer.isLooping = false
        }
    }

    fun rewind() {
        if (mMediaPlayerReady) {
            mMediaPlayer.seekTo(0)
        }
    }

    fun loadAndStart(uri: Uri) {
        // Uri equality decides between a full reload and a plain resume through play().
        if (uri != oldUri) {
            oldUri = uri
            try {
                // A player that holds an earlier video goes back to idle before taking the new one.
                mMediaPlayerReady = false
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(context, uri)
            } catch (e: IOException) {
                Log.e(TAG, "loadAndStart: ", e)
                return
            } catch (e: IllegalStateException) {
                Log.e(TAG, "loadAndStart: ", e)
                return
            }

            mMediaPlayer.setOnPreparedListener(object : OnPreparedListener {
                override fun onPrepared(theMediaPlayer: MediaPlayer) {
                    adjustAspectRatio()
                    // The picture is fitted before the player is flagged ready, muted, set to
                    // loop, made visible and started.
                    mMediaPlayerReady = true
                    theMediaPlayer.isLooping = true
                    theMediaPlayer.setVolume(0f, 0f)
                    visibility = View.VISIBLE
                    theMediaPlayer.start()
                    // Posted on the view's handler, so onVideoReady runs 150 ms after start rather
                    // than inside this callback.
                    postDelayed(object : Runnable {
                        override fun run() {
                            onVideoReady?.invoke()
                        }
                    }, 150)
                }
            })
            try {
                // Preparation completes later and ends in onPrepared; an IllegalStateException
                // here means the player was in a state that cannot prepare.
                mMediaPlayer.prepareAsync()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        } else {
            play()
        }
    }

    override fun onCompletion(mp: MediaPlayer?) = Unit
    /**
     * Only logs the error codes; returning false reports the error as not handled.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.e(TAG, "onError(): mp = [$mp], what = [$what], extra = [$extra]")
        return false
    }

    /**
     * Fits the video to the view's width, scales its height by the video's aspect ratio and
     * centres it vertically. For a 1920x1080 video in a 1080x1080 view, aspectRatio is 0.5625 and
     * newHeight is 607, so the Y scale is 607/1080 and yoff is (1080 - 607) / 2 = 236, leaving
     * bands above and below. xoff is always 0 because newWidth equals viewWidth.
     */
    internal fun adjustAspectRatio() {
        val videoWidth = mMediaPlayer.videoWidth
        val videoHeight = mMediaPlayer.videoHeight
        val viewWidth = width
        val viewHeight = height
        val aspectRatio = videoHeight.toDouble() / videoWidth
        val newWidth = viewWidth
        val newHeight = (newWidth * aspectRatio).toInt()
        val xoff = (viewWidth - newWidth) / 2
        val yoff = (viewHeight - newHeight) / 2
        Log.v(TAG,
                "adjustAspectRatio: " + videoWidth + "x" + videoHeight
                        + " view=" + viewWidth + "x" + viewHeight
                        + " newView=" + newWidth + "x" + newHeight
                        + " off=" + xoff + "," + yoff
        )
        val txform = Matrix()
        getTransform(txform)
        txform.setScale(viewWidth / viewWidth.toFloat(), newHeight / viewHeight.toFloat())
        txform.postTranslate(xoff.toFloat(), yoff.toFloat())
        setTransform(txform)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        // Re-fits the picture each time the view changes size.
        adjustAspectRatio()
        Log.i(TAG, "onSurfaceTextureSizeChanged " + System.identityHashCode(this))
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        Log.i(TAG, "onSurfaceTextureDestroyed " + System.identityHashCode(this))
        // Pauses, detaches the surface from a prepared player, then releases the Surface wrapper
        // and the texture; returning true tells TextureView that no more rendering goes into this
        // texture.
        pause()
        try {
            if (mMediaPlayerReady) {
                mMediaPlayer.setSurface(null)
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Cannot set surface to null", e)
        }
        if (this.surface != null) this.surface!!.release()
        surface?.release()
        surfaceTexture!!.release()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) = Unit
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        Log.i(TAG, "onSurfaceTextureAvailable " + System.identityHashCode(this))
        // Each new texture gets a fresh Surface handed to the player, whether this happens before
        // or after preparation.
        this.surface = Surface(surface)
        mMediaPlayer.setSurface(this.surface)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.i(TAG, "onPause " + System.identityHashCode(this))
        if (mMediaPlayerReady && mMediaPlayer.isPlaying) {
            mMediaPlayer.pause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.i(TAG, "onDestroy " + System.identityHashCode(this))
        mMediaPlayerReady = false
        // A released player cannot be reset or reused, so this view plays nothing more after its
        // host is destroyed.
        mMediaPlayer.release()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.i(TAG, "onResume " + System.identityHashCode(this))
        // Restarts only a prepared player that is not already running, undoing what onPause did.
        if (mMediaPlayerReady && !mMediaPlayer.isPlaying) {
            mMediaPlayer.start()
        }
    }
}
