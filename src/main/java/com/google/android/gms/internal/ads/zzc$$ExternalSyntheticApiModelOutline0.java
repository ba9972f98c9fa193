/*
 * Static factories that build Android media-metrics event builders, a video codec performance
 * point and a crypto encryption pattern, so callers reach these platform constructors through
 * plain static calls. No state is shared between methods, each non-void method returns a newly
 * constructed object, and the two void methods do nothing.
 */
package com.google.android.gms.internal.ads;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public final class zzc$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ NetworkEvent.Builder m() {
        return new NetworkEvent.Builder();
    }

    public static /* synthetic */ PlaybackErrorEvent.Builder m_3() {
        return new PlaybackErrorEvent.Builder();
    }

    public static /* synthetic */ PlaybackMetrics.Builder m_4() {
        return new PlaybackMetrics.Builder();
    }

    public static /* synthetic */ PlaybackStateEvent.Builder m_5() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * Arguments go to the PerformancePoint constructor unchanged, in width, height, frame-rate
     * order.
     */
    public static /* synthetic */ MediaCodecInfo.VideoCapabilities.PerformancePoint m(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }

    /**
     * The track type argument is passed to the builder constructor as given.
     */
    public static /* synthetic */ TrackChangeEvent.Builder m(int type) {
        return new TrackChangeEvent.Builder(type);
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static /* synthetic */ void m_6() {
    }

    /**
     * Builds a pattern from block counts; for example (1, 9) encrypts one block, then skips nine,
     * repeating.
     */
    public static /* synthetic */ MediaCodec.CryptoInfo.Pattern m(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static /* synthetic */ void m$1() {
    }
}
