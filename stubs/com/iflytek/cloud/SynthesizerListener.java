/*
 * Stand-in for iFlytek's SynthesizerListener: the progress listener type of
 * SpeechSynthesizer.startSpeaking (the app passes none).
 */
package com.iflytek.cloud;

public interface SynthesizerListener {
}
