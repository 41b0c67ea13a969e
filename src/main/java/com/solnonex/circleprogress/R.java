package com.solnonex.circleprogress;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int animTime = 0x7f040057;
        public static final int antiAlias = 0x7f04005f;
        public static final int arcColor1 = 0x7f040062;
        public static final int arcColor2 = 0x7f040063;
        public static final int arcColor3 = 0x7f040064;
        public static final int arcColors = 0x7f040065;
        public static final int arcWidth = 0x7f040067;
        public static final int bgArcColor = 0x7f0400d6;
        public static final int bgArcWidth = 0x7f0400d7;
        public static final int bgCircleColor = 0x7f0400d8;
        public static final int circleColor = 0x7f04014f;
        public static final int circleWidth = 0x7f040151;
        public static final int darkWaveAnimTime = 0x7f0401f1;
        public static final int darkWaveColor = 0x7f0401f2;
        public static final int dialColor = 0x7f040212;
        public static final int dialIntervalDegree = 0x7f040213;
        public static final int dialWidth = 0x7f040214;
        public static final int hint = 0x7f0402d4;
        public static final int hintColor = 0x7f0402d6;
        public static final int hintSize = 0x7f0402d8;
        public static final int lightWaveAnimTime = 0x7f040388;
        public static final int lightWaveColor = 0x7f040389;
        public static final int lightWaveDirect = 0x7f04038a;
        public static final int lockWave = 0x7f0403a2;
        public static final int maxValue = 0x7f0403f8;
        public static final int precision = 0x7f0404ae;
        public static final int showLightWave = 0x7f04055a;
        public static final int startAngle = 0x7f0405c8;
        public static final int sweepAngle = 0x7f0405f6;
        public static final int textOffsetPercentInRadius = 0x7f040654;
        public static final int unit = 0x7f0406c7;
        public static final int unitColor = 0x7f0406c8;
        public static final int unitSize = 0x7f0406c9;
        public static final int value = 0x7f0406d2;
        public static final int valueColor = 0x7f0406d3;
        public static final int valueSize = 0x7f0406d4;
        public static final int waveHeight = 0x7f0406e1;
        public static final int waveNum = 0x7f0406e3;

        private attr() {
        }
    }

    public static final class color {
        public static final int gradient_end = 0x7f0600c5;
        public static final int gradient_middle = 0x7f0600c6;
        public static final int gradient_start = 0x7f0600c7;

        private color() {
        }
    }

    public static final class id {
        public static final int L2R = 0x7f0a000b;
        public static final int R2L = 0x7f0a0011;

        private id() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f120034;

        private string() {
        }
    }

    public static final class styleable {
        public static final int CircleProgressBar_animTime = 0;
        public static final int CircleProgressBar_antiAlias = 1;
        public static final int CircleProgressBar_arcColors = 2;
        public static final int CircleProgressBar_arcWidth = 3;
        public static final int CircleProgressBar_bgArcColor = 4;
        public static final int CircleProgressBar_bgArcWidth = 5;
        public static final int CircleProgressBar_hint = 6;
        public static final int CircleProgressBar_hintColor = 7;
        public static final int CircleProgressBar_hintSize = 8;
        public static final int CircleProgressBar_maxValue = 9;
        public static final int CircleProgressBar_precision = 10;
        public static final int CircleProgressBar_startAngle = 11;
        public static final int CircleProgressBar_sweepAngle = 12;
        public static final int CircleProgressBar_textOffsetPercentInRadius = 13;
        public static final int CircleProgressBar_unit = 14;
        public static final int CircleProgressBar_unitColor = 15;
        public static final int CircleProgressBar_unitSize = 16;
        public static final int CircleProgressBar_value = 17;
        public static final int CircleProgressBar_valueColor = 18;
        public static final int CircleProgressBar_valueSize = 19;
        public static final int[] CircleProgressBar;
        public static final int DialProgress_animTime = 0;
        public static final int DialProgress_antiAlias = 1;
        public static final int DialProgress_arcColors = 2;
        public static final int DialProgress_arcWidth = 3;
        public static final int DialProgress_bgArcColor = 4;
        public static final int DialProgress_dialColor = 5;
        public static final int DialProgress_dialIntervalDegree = 6;
        public static final int DialProgress_dialWidth = 7;
        public static final int DialProgress_hint = 8;
        public static final int DialProgress_hintColor = 9;
        public static final int DialProgress_hintSize = 10;
        public static final int DialProgress_maxValue = 11;
        public static final int DialProgress_precision = 12;
        public static final int DialProgress_startAngle = 13;
        public static final int DialProgress_sweepAngle = 14;
        public static final int DialProgress_textOffsetPercentInRadius = 15;
        public static final int DialProgress_unit = 16;
        public static final int DialProgress_unitColor = 17;
        public static final int DialProgress_unitSize = 18;
        public static final int DialProgress_value = 19;
        public static final int DialProgress_valueColor = 20;
        public static final int DialProgress_valueSize = 21;
        public static final int[] DialProgress;
        public static final int WaveProgress_antiAlias = 0;
        public static final int WaveProgress_bgCircleColor = 1;
        public static final int WaveProgress_circleColor = 2;
        public static final int WaveProgress_circleWidth = 3;
        public static final int WaveProgress_darkWaveAnimTime = 4;
        public static final int WaveProgress_darkWaveColor = 5;
        public static final int WaveProgress_hint = 6;
        public static final int WaveProgress_hintColor = 7;
        public static final int WaveProgress_hintSize = 8;
        public static final int WaveProgress_lightWaveAnimTime = 9;
        public static final int WaveProgress_lightWaveColor = 10;
        public static final int WaveProgress_lightWaveDirect = 11;
        public static final int WaveProgress_lockWave = 12;
        public static final int WaveProgress_maxValue = 13;
        public static final int WaveProgress_showLightWave = 14;
        public static final int WaveProgress_value = 15;
        public static final int WaveProgress_valueColor = 16;
        public static final int WaveProgress_valueSize = 17;
        public static final int WaveProgress_waveHeight = 18;
        public static final int WaveProgress_waveNum = 19;
        public static final int[] WaveProgress;

        private styleable() {
        }

        static {
            CircleProgressBar = new int[]{0x7f040057, 0x7f04005f, 0x7f040065, 0x7f040067, 0x7f0400d6, 0x7f0400d7, 0x7f0402d4, 0x7f0402d6, 0x7f0402d8, 0x7f0403f8, 0x7f0404ae, 0x7f0405c8, 0x7f0405f6, 0x7f040654, 0x7f0406c7, 0x7f0406c8, 0x7f0406c9, 0x7f0406d2, 0x7f0406d3, 0x7f0406d4};
            DialProgress = new int[]{0x7f040057, 0x7f04005f, 0x7f040065, 0x7f040067, 0x7f0400d6, 0x7f040212, 0x7f040213, 0x7f040214, 0x7f0402d4, 0x7f0402d6, 0x7f0402d8, 0x7f0403f8, 0x7f0404ae, 0x7f0405c8, 0x7f0405f6, 0x7f040654, 0x7f0406c7, 0x7f0406c8, 0x7f0406c9, 0x7f0406d2, 0x7f0406d3, 0x7f0406d4};
            WaveProgress = new int[]{0x7f04005f, 0x7f0400d8, 0x7f04014f, 0x7f040151, 0x7f0401f1, 0x7f0401f2, 0x7f0402d4, 0x7f0402d6, 0x7f0402d8, 0x7f040388, 0x7f040389, 0x7f04038a, 0x7f0403a2, 0x7f0403f8, 0x7f04055a, 0x7f0406d2, 0x7f0406d3, 0x7f0406d4, 0x7f0406e1, 0x7f0406e3};
        }
    }
}
