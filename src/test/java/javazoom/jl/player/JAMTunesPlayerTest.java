/*
 * Checks the tunes player against a recording audio device. The device can block the player thread
 * at a chosen frame until the test lets it go, so each control call lands exactly between frames
 * 20 and 21. The tests then check the outcome from the device's frame count, its flush flag and
 * its close signal.
 */
package javazoom.jl.player;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;

import javazoom.jl.decoder.JavaLayerException;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class JAMTunesPlayerTest
{
   static final String TUNE = "src/test/resources/tunes/entrada.mp3";
   Device dev;
   int holdAt;
   InputStream in;
   /**
    * Each play records the device and stream it created, so dev and in always refer to the latest
    * playback.
    */
   JAMTunesPlayer player = new JAMTunesPlayer(TUNE)
   {
      protected AudioDevice getAudioDevice() { return dev = new Device(); }
      protected InputStream getInputStream() throws IOException { return in = super.getInputStream(); }
   };

   /** Records frames; holds the player at frame holdAt until go; fails to open if holdAt < 0. */
   class Device extends AudioDeviceBase
   {
      Vector<short[]> frames = new Vector<>();
      CompletableFuture<Void> held = new CompletableFuture<>(), go = new CompletableFuture<>(), closed = new CompletableFuture<>();
      boolean flushed;
      protected void openImpl() throws JavaLayerException { if (holdAt < 0) throw new JavaLayerException("no device"); }
      protected void writeImpl(short[] samples, int offs, int len)
      {
         // Stores a copy of exactly the written range, so later changes to the caller's array
         // leave recorded frames unchanged.
         frames.add(Arrays.copyOfRange(samples, offs, offs + len));
         // On the 20th write this signals held and blocks the player thread on go, which freezes
         // playback until the test's control has run.
         if (frames.size() == holdAt) { held.complete(null); go.join(); }
      }
      protected void flushImpl() { flushed = true; }
      protected void closeImpl() { closed.complete(null); }
      public int getPosition() { return 0; }
   }

   /** A whole tune is 147456 samples, flushed; a stopped one is 20 frames. */
   void finished(boolean whole) throws Exception
   {
      // Waits up to 10 seconds for close, so the assertions read a finished device.
      dev.closed.get(10, SECONDS);
      assertEquals(whole, dev.flushed);
      // 147456 is the tune's total sample count summed over all frames. A stop right after the
      // 20th frame leaves 20 frames and no flush.
      if (whole) assertEquals(147456, dev.frames.stream().mapToInt(f -> f.length).sum());
      else assertEquals(20, dev.frames.size());
   }

   void hold(Runnable control) throws Exception
   {
      holdAt = 20;
      player.play();
      dev.held.get(10, SECONDS);
      control.run();
      dev.go.complete(null);
   }

   static String out(Runnable run)
   {
      PrintStream old = System.out;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      System.setOut(new PrintStream(bytes, true));
      try { run.run(); }
      finally { System.setOut(old); }
      return bytes.toString();
   }

   @Test
   public void fileThenUrlPlayWhole() throws Exception
   {
      player.play();
      finished(true);
      // Port 0 lets the system choose a free port. A response length of 0 means the body is sent
      // chunked.
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
      server.createContext("/tunes/entrada.mp3", exchange -> {
         exchange.sendResponseHeaders(200, 0);
         Files.copy(Paths.get(TUNE), exchange.getResponseBody());
         exchange.close();
      });
      server.start();
      try
      {
         player.play("http://localhost:" + server.getAddress().getPort() + "/tunes/entrada.mp3");
         finished(true);
      }
      finally { server.stop(0); }
   }

   @Test
   public void mainPlaysItsArgumentAndPrintsAMissingFileOrDevice()
   {
      assertEquals("playing nada.mp3...\nnada.mp3 (No such file or directory)\n",
            out(() -> JAMTunesPlayer.main(new String[] {"nada.mp3"})));
      holdAt = -1;
      // A negative holdAt makes openImpl throw, and the message is expected on standard output.
      assertEquals("playing " + TUNE + "...\nno device\n", out(() -> { player.play(); player.TunesStop(); }));
      // The stream must already be closed after the failed open.
      assertThrows(IOException.class, in::read);
   }

   @Test
   public void pauseHoldsAndResumePlaysTheRest() throws Exception
   {
      hold(player::TunesPause);
      // During this 300 ms no new frame may arrive while paused.
      Thread.sleep(300);
      assertEquals(20, dev.frames.size());
      player.TunesResumen();
      finished(true);
   }

   @Test
   public void silenceGivesZerosToTheEnd() throws Exception
   {
      hold(player::TunesSilence);
      finished(true);
      // Index 19 is the last frame written before muting, so it must still hold sound.
      short[] before = dev.frames.get(19);
      assertFalse(Arrays.equals(new short[before.length], before));
      for (short[] frame : dev.frames.subList(20, dev.frames.size()))
         assertArrayEquals(new short[frame.length], frame);
   }

   @Test
   public void stopEndsPlayingOrPausedEarly() throws Exception
   {
      hold(player::TunesStop);
      finished(false);
      // A second play on the same player uses a fresh device and holds at frame 20 again.
      hold(player::TunesPause);
      Thread.sleep(300);
      player.TunesStop();
      finished(false);
   }
}
