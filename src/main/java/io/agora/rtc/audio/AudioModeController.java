/*
 * Declares a package-private contract for switching speakerphone, adjusting volume and reporting
 * availability.
 */
package io.agora.rtc.audio;

interface AudioModeController {
   int setSpeakerphone(boolean enabled);

   int adjustVolume(int volume);

   boolean isAvailable();
}
