package com.lanririo.guimi.media;

/**
 * Turns the playing music's FFT frames into one-byte intensities (0..100) for the toy. The mode is
 * the strength: 2 gentle ("ease"), 8 full ("roused").
 */
public class FFTDataSample {
    private static volatile int mode = 2;

    public static void setMode(int m) {
        mode = m;
    }

    public static int getMode() {
        return mode;
    }

    /** Mean magnitude of the FFT bins (Visualizer layout: re/im byte pairs after the DC/Nyquist pair), scaled by the mode. */
    public static int intensity(byte[] fft) {
        if (fft == null || fft.length < 4) {
            return 0;
        }
        double sum = 0;
        int bins = 0;
        for (int i = 2; i + 1 < fft.length; i += 2) {
            sum += Math.hypot(fft[i], fft[i + 1]);
            bins++;
        }
        int level = (int) (sum / bins * mode / 8 * 100 / 128);
        return Math.max(0, Math.min(100, level));
    }

    public static void onFftData(byte[] fft) {
        MusicPacketCache.getInstance().offer((byte) intensity(fft));
    }
}
