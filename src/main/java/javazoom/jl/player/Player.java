/*
 * Decodes MPEG audio frame by frame from an input stream and writes the samples to an audio
 * device, while other threads stop, pause, resume or mute playback. The constructor opens the
 * device. The play loop checks the pause and stop state before reading each frame, decodes it,
 * writes it, and closes the device and stream when the loop ends. Stop, pause and resume change
 * their flags under the object's monitor, so a paused player thread wakes only through notifyAll.
 */
package javazoom.jl.player;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes MPEG audio onto an AudioDevice; another thread may stop, pause,
 * resume or silence it.
 */
public class Player
{
   private Bitstream bitstream;
   private Decoder decoder = new Decoder();
   private AudioDevice audio;
   /**
    * Volatile because play reads it outside the monitor after the loop ends.
    */
   private volatile boolean stopped = false;
   private boolean paused = false;
   private volatile boolean silent = false;

public Player(InputStream stream, AudioDevice device) throws JavaLayerException
   {
      bitstream = new Bitstream(stream);
      audio = device;
      audio.open(decoder);
   }

public void play() throws JavaLayerException
   {
      Header h;
      while (waitWhilePaused() && (h = bitstream.readFrame()) != null)
      {
         SampleBuffer output = (SampleBuffer) decoder.decodeFrame(h, bitstream);
         int len = output.getBufferLength();
         // Muting writes a zeroed array of the same length, so the device still receives every
         // frame's samples.
         audio.write(silent ? new short[len] : output.getBuffer(), 0, len);
         bitstream.closeFrame();
      }
      // A stopped playback drops what the device still holds.
      if (!stopped) audio.flush();
      audio.close();
      bitstream.close();
   }

   /** Holds the playing thread while paused; false once stopped. */
   private synchronized boolean waitWhilePaused()
   {
      while (paused && !stopped)
      {
         // An interrupt while paused counts as a stop, so play ends instead of waiting again.
         try { wait(); }
         catch (InterruptedException e) { stopped = true; }
      }
      return !stopped;
   }

public synchronized void TunesStop()    { stopped = true; notifyAll(); }
/**
 * No notify here, since no thread waits for a pause to begin.
 */
public synchronized void TunesPause()   { paused = true; }
public synchronized void TunesResumen() { paused = false; notifyAll(); }
public void TunesSilence()              { silent = true; }
}
