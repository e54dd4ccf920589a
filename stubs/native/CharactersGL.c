/*
 * Replacement for libCharactersGL, the native movie library behind prg.innards.graphics.gl.QTVideo
 * (it wrapped QuickTime, which exists only on macOS): the QTVideo natives, written on FFmpeg's
 * libavformat, libavcodec, libswscale and libavutil. A movie's frame buffer holds one big-endian
 * int a pixel, 0xAARRGGBB (the bytes A, R, G, B), top row first.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>
#include <libavutil/imgutils.h>

typedef struct {
	AVFormatContext *format;
	AVCodecContext *codec;
	struct SwsContext *scale;
	AVFrame *frame;
	AVPacket *packet;
	int stream, width, height, looped, playing, drained;
	int seeked;             /* a seek changed the buffer since the last idle */
	unsigned char *pixels;
	long capacity;          /* bytes the pixel buffer holds */
	double fps, rate;       /* the movie's frames a second, and the playback's */
	long frames, position;  /* frames in all, and the index of the frame in the buffer */
	double playStart;       /* wall clock seconds when playing started */
	long playStartFrame;
} Movie;

#define MAX_MOVIES 256
static Movie *movies[MAX_MOVIES];

static double now(void) {
	struct timeval t;
	gettimeofday(&t, NULL);
	return t.tv_sec + t.tv_usec / 1e6;
}

static Movie *movie(int handle) {
	return handle >= 0 && handle < MAX_MOVIES ? movies[handle] : NULL;
}

/* the frame index of a decoded frame's time stamp */
static long frameIndex(Movie *m, AVFrame *f) {
	AVStream *s = m->format->streams[m->stream];
	int64_t pts = f->best_effort_timestamp == AV_NOPTS_VALUE ? 0 : f->best_effort_timestamp;
	if (s->start_time != AV_NOPTS_VALUE)
		pts -= s->start_time;
	return (long) (pts * av_q2d(s->time_base) * m->fps + 0.5);
}

/* decodes the next frame into the pixel buffer; returns its index, or -1 at the end */
static long decodeNext(Movie *m) {
	for (;;) {
		int r = avcodec_receive_frame(m->codec, m->frame);
		if (r == 0) {
			long index = frameIndex(m, m->frame);
			if (m->pixels && m->capacity >= (long) m->width * m->height * 4) {
				uint8_t *dst[4] = { m->pixels, NULL, NULL, NULL };
				int lines[4] = { m->width * 4, 0, 0, 0 };
				sws_scale(m->scale, (const uint8_t * const *) m->frame->data, m->frame->linesize, 0, m->height, dst, lines);
			}
			m->position = index;
			return index;
		}
		if (r != AVERROR(EAGAIN) || m->drained)
			return -1;
		if (av_read_frame(m->format, m->packet) < 0) {
			avcodec_send_packet(m->codec, NULL);
			m->drained = 1;
			continue;
		}
		if (m->packet->stream_index == m->stream)
			avcodec_send_packet(m->codec, m->packet);
		av_packet_unref(m->packet);
	}
}

/* brings the buffer to the given frame; returns whether it changed */
static int seekTo(Movie *m, long target) {
	AVStream *s = m->format->streams[m->stream];
	if (target < 0)
		target = 0;
	if (m->frames > 0 && target >= m->frames)
		target = m->frames - 1;
	if (target == m->position)
		return 0;
	if (target < m->position || target > m->position + 2 * m->fps) {
		int64_t ts = (int64_t) (target / m->fps / av_q2d(s->time_base)) + (s->start_time == AV_NOPTS_VALUE ? 0 : s->start_time);
		av_seek_frame(m->format, m->stream, ts, AVSEEK_FLAG_BACKWARD);
		avcodec_flush_buffers(m->codec);
		m->drained = 0;
		m->position = -1;
	}
	while (m->position < target)
		if (decodeNext(m) < 0)
			break;
	return 1;
}

static int openMovie(JNIEnv *env, jstring jpath, unsigned char *pool, long poolBytes) {
	const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
	Movie *m = calloc(1, sizeof(Movie));
	int handle = -1, ok = avformat_open_input(&m->format, path, NULL, NULL) == 0 && avformat_find_stream_info(m->format, NULL) >= 0;
	const AVCodec *decoder = NULL;
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (ok)
		ok = (m->stream = av_find_best_stream(m->format, AVMEDIA_TYPE_VIDEO, -1, -1, &decoder, 0)) >= 0;
	if (ok) {
		AVStream *s = m->format->streams[m->stream];
		m->codec = avcodec_alloc_context3(decoder);
		ok = avcodec_parameters_to_context(m->codec, s->codecpar) >= 0 && avcodec_open2(m->codec, decoder, NULL) >= 0;
		m->width = m->codec->width;
		m->height = m->codec->height;
		m->fps = av_q2d(s->avg_frame_rate) > 0 ? av_q2d(s->avg_frame_rate) : av_q2d(s->r_frame_rate);
		if (m->fps <= 0)
			m->fps = 30;
		m->rate = m->fps;
		m->frames = s->nb_frames > 0 ? s->nb_frames : (long) (m->format->duration / (double) AV_TIME_BASE * m->fps + 0.5);
	}
	for (int i = 0; ok && i < MAX_MOVIES; i++)
		if (!movies[i]) {
			handle = i;
			break;
		}
	if (handle < 0) {
		if (m->codec)
			avcodec_free_context(&m->codec);
		if (m->format)
			avformat_close_input(&m->format);
		free(m);
		return -1;
	}
	m->scale = sws_getContext(m->width, m->height, m->codec->pix_fmt, m->width, m->height, AV_PIX_FMT_ARGB, SWS_BILINEAR, NULL, NULL, NULL);
	m->frame = av_frame_alloc();
	m->packet = av_packet_alloc();
	m->capacity = pool ? poolBytes : (long) m->width * m->height * 4;
	m->pixels = pool ? pool : calloc(1, m->capacity);
	m->position = -1;
	movies[handle] = m;
	decodeNext(m);
	return handle;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeCreateFromFile(JNIEnv *env, jobject self, jstring path) {
	return openMovie(env, path, NULL, 0);
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeCreateFromFileAndPool(JNIEnv *env, jobject self, jstring path, jobject pool) {
	return openMovie(env, path, (*env)->GetDirectBufferAddress(env, pool), (long) (*env)->GetDirectBufferCapacity(env, pool) * 4);
}

JNIEXPORT jobject JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeCreateBuffer(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	return m ? (*env)->NewDirectByteBuffer(env, m->pixels, m->capacity) : NULL;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeWidth(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	return m ? m->width : 0;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeHeight(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	return m ? m->height : 0;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativePlay(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	if (!m)
		return -1;
	if (m->frames > 0 && m->position >= m->frames - 1 && !m->looped)
		seekTo(m, 0);
	m->playing = 1;
	m->playStart = now();
	m->playStartFrame = m->position < 0 ? 0 : m->position;
	return 0;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeStop(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	if (!m)
		return -1;
	m->playing = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeSetLooped(JNIEnv *env, jobject self, jint handle, jint looped) {
	Movie *m = movie(handle);
	if (!m)
		return -1;
	m->looped = looped;
	return 0;
}

/* sets the playback rate, in frames a second */
JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeSetPlaybackFPS(JNIEnv *env, jobject self, jint handle, jfloat fps) {
	Movie *m = movie(handle);
	if (!m)
		return -1;
	if (m->playing) {
		m->playStartFrame = m->position;
		m->playStart = now();
	}
	m->rate = fps;
	return 0;
}

/* while playing, brings the buffer to the frame due now; returns 1 when the buffer changed, by
 * that or by a seek since the last idle */
JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeIdle(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	long due;
	int seeked;
	if (!m)
		return 0;
	seeked = m->seeked;
	m->seeked = 0;
	if (!m->playing)
		return seeked;
	due = m->playStartFrame + (long) ((now() - m->playStart) * m->rate);
	if (m->frames > 0 && due >= m->frames) {
		if (m->looped) {
			due %= m->frames;
			m->playStartFrame = due;
			m->playStart = now();
		} else {
			due = m->frames - 1;
			m->playing = 0;
		}
	}
	return seekTo(m, due) | seeked;
}

JNIEXPORT jfloat JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeGetPositionInFrames(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	return m && m->position > 0 ? m->position : 0;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeSetPositionInFrames(JNIEnv *env, jobject self, jint handle, jfloat frames) {
	Movie *m = movie(handle);
	if (!m)
		return -1;
	m->seeked |= seekTo(m, (long) frames);
	m->playStartFrame = m->position;
	m->playStart = now();
	return 0;
}

JNIEXPORT jfloat JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeGetPositionInSeconds(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	return m && m->position > 0 ? m->position / m->fps : 0;
}

JNIEXPORT jint JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeSetPositionInSeconds(JNIEnv *env, jobject self, jint handle, jfloat seconds) {
	Movie *m = movie(handle);
	return m ? Java_prg_innards_graphics_gl_QTVideo_nativeSetPositionInFrames(env, self, handle, (jfloat) (seconds * m->fps + 0.5)) : -1;
}

JNIEXPORT jfloat JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeGetDurationInFrames(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	return m ? m->frames : 0;
}

JNIEXPORT jfloat JNICALL Java_prg_innards_graphics_gl_QTVideo_nativeGetDurationInSeconds(JNIEnv *env, jobject self, jint handle) {
	Movie *m = movie(handle);
	return m ? m->frames / m->fps : 0;
}
