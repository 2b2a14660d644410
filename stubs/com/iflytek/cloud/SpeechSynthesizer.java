/*
 * Stand-in for iFlytek's cloud SpeechSynthesizer: hands on to Android's TextToSpeech.
 * Parameters are kept; "speed" and "pitch" (50 = normal) are applied when speaking.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

public class SpeechSynthesizer {

    private final TextToSpeech tts;
    private final HashMap<String, String> params = new HashMap<>();
    private int utterance;

    private SpeechSynthesizer(Context context, final InitListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                // posted: the engine may call back inside the constructor, before createSynthesizer returns
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // TextToSpeech.SUCCESS is 0, ERROR -1
                        listener.onInit(status);
                    }
                });
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** key "params" with a null value clears all parameters */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
    }

    /** 0 when the text is queued for speaking, TextToSpeech.ERROR (-1) when it can't be */
    public int startSpeaking(String text, SynthesizerListener listener) {
        tts.setSpeechRate(scale("speed"));
        tts.setPitch(scale("pitch"));
        return tts.speak(text, TextToSpeech.QUEUE_ADD, null, "utterance" + (++utterance));
    }

    private float scale(String key) {
        String value = params.get(key);
        return value == null ? 1f : Integer.parseInt(value) / 50f;
    }
}
