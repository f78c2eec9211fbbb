package com.melnerex.everlastingmemory;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;

/**
 * The engine and flag are static, so static speak uses whichever instance was constructed last,
 * and shutdown stops that shared engine.
 */
class SpeechHelper implements TextToSpeech.OnInitListener{
  /**
   * Text To Speech
   */
  private static TextToSpeech tts;
  /** Reference to the {@link Context}. */
  private Context context;
  /** {@code true} if text to speech is enabled, {@code false} otherwise. */
  private static boolean enabled;

  SpeechHelper(Context con) {
    tts = new TextToSpeech(con, this);
    // 0.8 is slower than the normal rate of 1.0.
    tts.setSpeechRate(0.8f);
    context = con;
  }


  /**
   * Speaks the given text.
   *
   * @param text a message to speak
   */
  static void speak(String text) {
    // Says nothing when disabled or for null or empty text.
    if (enabled && text != null && !"".equals(text)) {
      speakText(text);
    }
  }

  static void setEnabled(boolean b) { enabled = b;}

  /**
   * Internal method for speaking text in different android versions.
   *
   * @param text a message to speak
   */
  @SuppressWarnings("deprecation")
  private static void speakText(String text) {
    // API 21+ takes a Bundle; older versions take a map of string values. QUEUE_FLUSH drops any
    // speech already queued.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Log.v("MyTextToSpeech", "Speak new API");
      Bundle params = new Bundle();
      params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
      tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, null);
    } else {
      Log.v("MyTextToSpeech", "Speak old API");
      HashMap<String, String> params = new HashMap<>();
      params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
      tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }
  }

  /**
   * Method to shutdown {@link TextToSpeech} on exit.
   */
  void shutdown() {
    tts.shutdown();
  }


  /**
   * Initialization listener for the {@link TextToSpeech}.
   *
   * @param status if there was error during its initiation
   */
  @Override
  public void onInit(int status) {
    // Uses the current configuration locale. Missing language data or an unsupported language
    // opens the engine's data install screen.
    if (status == TextToSpeech.SUCCESS) {
      int ttsLang = tts.setLanguage(this.context.getResources().getConfiguration().locale);

      // if not install show the corresponding Activity from the google engine
      if (ttsLang == TextToSpeech.LANG_MISSING_DATA
          || ttsLang == TextToSpeech.LANG_NOT_SUPPORTED) {
        Intent installIntent = new Intent();
        installIntent
            .setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        this.context.startActivity(installIntent);
      }


    }
  }
}
