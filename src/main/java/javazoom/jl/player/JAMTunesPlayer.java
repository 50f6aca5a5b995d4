/*
 * Opens an MPEG audio stream from a URL or a file path, builds a Player on the calling thread and
 * runs its playback on a new thread, so the caller can stop, pause, resume or silence it
 * meanwhile. init stores the path that play later reads to choose the stream source. The inner
 * runnable holds the Player, and the control methods forward to it once play has built one. Errors
 * are printed rather than thrown.
 */
package javazoom.jl.player;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javazoom.jl.decoder.JavaLayerException;

/**
 * Plays an MPEG audio stream from a File or an URL.
 * 
 */
public class JAMTunesPlayer 
{
   /**
 * The name of the MPEG file to play.
 */
   private String fFilename = null;
   /**
    * Set only by play; it stays null until then, which the control methods check for.
    */
   private playtunes player = null;
   
   public static void main(String[] args) { 
	   // With no argument, a fixed stream address is used instead.
	   JAMTunesPlayer objPlayer = new JAMTunesPlayer(args.length > 0 ? args[0] : "http://203.0.113.10:8024/tunes/entrada.mp3"); 
	   objPlayer.play();
   }
   private JAMTunesPlayer(){;}
  
public JAMTunesPlayer(String filename)
   {
      init(filename);
   }
   
   protected void init(String filename)
   {
      fFilename = filename;
   }
   
public void play(String filename)
    {
    	init(filename);
    	play();
    }
    
public void play()
   {
      try
      {
        System.out.println("playing " + fFilename + "..." );
        InputStream in = null;
        if (fFilename.toLowerCase().startsWith("http"))
        	/* Gets from URL */
            in = getURLInputStream(); 
       else
       		/* Gets from File Path */
       		in = getInputStream();
        // The player is built here on the calling thread, so a setup failure closes the
        // stream and prints below; no thread starts.
        try { player = new playtunes(in,getAudioDevice()); }
        catch (JavaLayerException ex) { in.close(); throw ex; }
        // Playback runs on this new thread, so play returns at once while the audio continues.
        Thread hilo = new Thread(player); 
        hilo.start(); 
	  }  
      catch (IOException ex) { System.out.println(ex.getMessage()); }
      catch (Exception ex)   { System.out.println(ex.getMessage()); }
   }

public void TunesStop()
   {
	   // Calls made before the first play are ignored rather than failing.
	   if (player==null) return;
	   try { player.TunesStop(); }
       catch (Exception e) 		 { System.out.println(e.getMessage()); }
   }
   
public void TunesPause()
   {
	   if (player==null) return;
	   try { player.TunesPause(); }
       catch (Exception e) 		 { System.out.println(e.getMessage()); }
   }
   
public void TunesResumen()
   {
	   if (player==null) return;
	   try { player.TunesResumen(); }
       catch (Exception e) 		   { System.out.println(e.getMessage()); }
   }  

public void TunesSilence()
   {
	   if (player==null) return;
	   try { player.TunesSilence(); }
       catch (Exception e) 		   { System.out.println(e.getMessage()); }
   }
   
protected InputStream getURLInputStream() throws Exception
{
    // A malformed string throws MalformedURLException, an IOException, which play catches and
    // prints.
    URL url = new URL(fFilename); 
    InputStream fin = url.openStream();
    BufferedInputStream bin = new BufferedInputStream(fin);
    return bin;
}

protected InputStream getInputStream() throws IOException
{
    return new BufferedInputStream(new FileInputStream(this.fFilename));
}

protected AudioDevice getAudioDevice() throws JavaLayerException
{
    // A new device comes from the system registry on each play call.
    return FactoryRegistry.systemRegistry().createAudioDevice();
}

/**
 * Runs a Player on its own thread so playback can be controlled meanwhile.
 */
private class playtunes implements Runnable 
{
  	protected Player player = null;
  	public playtunes(InputStream in,AudioDevice device) throws JavaLayerException
    {
    	player = new Player(in,device);
    }
    public void run()
    {
  		// run cannot throw checked exceptions, so a decoding failure ends this thread with a
  		// printed message.
  		try                    {player.play();}
  		catch(JavaLayerException e) { System.out.println(e.getMessage()); }
    }
    
    /**
     * Each control call forwards unchanged to the wrapped Player.
     */
    public void TunesStop()		{ player.TunesStop(); }
    public void TunesPause()   	{ player.TunesPause();}
    public void TunesResumen()  { player.TunesResumen();}
    public void TunesSilence()  { player.TunesSilence();}
    
 }
   
}
