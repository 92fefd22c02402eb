package com.lanrevel.fevsound;

import com.lanrevel.fevgdi.FevAssets;
import com.lanrevel.object.FevObject;
import com.lanrevel.util.FevPipe;
import com.lanrevel.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Each instance loads its whole sound into memory once and owns one playing thread. play() only
 * signals that thread.
 */
public class FevSound extends FevObject
{
private static final String soundResourceLocation = "/sounds";

	// Sound File Names
private final static String POST_SOUND_RESOURCE_NAME = 	"/post.wav";
private final static String VOID_SOUND_RESOURCE_NAME =	"/void.wav";
private final static String TADA_SOUND_RESOURCE_NAME = 	"/tada.wav";
private final static String BOING_SOUND_RESOURCE_NAME = 	"/boing.wav";

	// Sound Constants
public final static FevSound POST_SOUND = 	new FevSound(POST_SOUND_RESOURCE_NAME);
public final static FevSound VOID_SOUND = 	new FevSound(VOID_SOUND_RESOURCE_NAME);
public final static FevSound TADA_SOUND = 	new FevSound(TADA_SOUND_RESOURCE_NAME);
public final static FevSound BOING_SOUND = 	new FevSound(BOING_SOUND_RESOURCE_NAME);

private static ArrayList<FevSound> sounds = new ArrayList<FevSound>();

	// I use this thread when there are no audio lines available.
public static FevBeepPlayingThread beepPlayingThread = new FevBeepPlayingThread();

public static final double MINIMUM_VOLUME = 0.00001;
public static final double MAXIMUM_VOLUME = 10.0;

private final static int CHUNK_BUFFER_SIZE = 10000;
	// Each sound plays on its own thread so the play method call doesn't block the gui thread.
static
{
// This runs after all the field initializers above, so the constants already exist when they are
// listed and given volumes.
beepPlayingThread.start();
sounds.add(POST_SOUND);
sounds.add(VOID_SOUND);
sounds.add(TADA_SOUND);
sounds.add(BOING_SOUND);
POST_SOUND.setVolume(1.0);
VOID_SOUND.setVolume(5.0);
TADA_SOUND.setVolume(5.0);
BOING_SOUND.setVolume(10.0);
}

private boolean lineAvailable = true;

private SourceDataLine sourceDataLine;

private double volume;
private boolean mute = false;

private FevSoundPlayingThread fevSoundPlayingThread;

public static void playPostedSound()
   {
   POST_SOUND.play();
   }

/**
 * Always goes to the beep thread and ignores the mute flags.
 */
public static void playErrorSound()
   {
   FevSound.beepPlayingThread.play();
   }

public static void playVoidSound()
  	{
   VOID_SOUND.play();
   }

public static void playBoingSound()
  	{
  	BOING_SOUND.play();
   }

/**
 * Scales each sound's current volume, so calls compound. A level of 7 leaves it unchanged, 14
 * turns 5.0 into 10.0, and 0 clamps to MINIMUM_VOLUME.
 */
public static void setVolume(int level)
   {
   for (FevSound sound : sounds)
   {
   sound.setVolume((sound.volume * level) / 7.0);
   }
   }

public static void mute(boolean mute)
   {
   for (FevSound sound : sounds)
   {
   sound.setMute(mute);
   }
   }

public static void toggleMuting()
   {
   for (FevSound sound : sounds)
   {
   sound.setMute(!sound.isMute());
   }
   }

/**
 * This is an inner class, so it reads the outer volume at each play and can clear the outer
 * lineAvailable.
 */
private class FevSoundPlayingThread extends Thread
{
private byte[] soundData;
private AudioFormat audioFormat;
private SourceDataLine sourceDataLine;

private FevPipe<Integer> controlPipe = new FevPipe<Integer>();
   
private FevSoundPlayingThread(AudioFormat audioFormat, final byte[] soundData, final SourceDataLine sourceDataLine)
   {
   this.soundData = soundData;
   this.audioFormat = audioFormat;
   this.sourceDataLine = sourceDataLine;
   }
   
public void play()
   {
   this.controlPipe.put(0);
   }
   
public void run()
   {
   for (;;)
   {
		try
      {
      this.controlPipe.get();
      }
      catch (InterruptedException interruptedException)
      {
      Log.fatal("Control pipe interrupted: " + interruptedException);
      }
   try
   {
   // The line is opened for each play and closed after draining, so this thread plays one request
   // at a time.
   this.sourceDataLine.open(audioFormat);
   }
   catch (LineUnavailableException lineUnavailableException)
   {
   Log.info("Source data line unavailable. Exception: %s", lineUnavailableException);
   // Later plays of this sound go straight to the beep thread, and this request becomes a beep
   // too.
   lineAvailable = false;
   FevSound.beepPlayingThread.play();
   continue;
   }
   this.sourceDataLine.start();
   FloatControl gainControl = (FloatControl)sourceDataLine.getControl(FloatControl.Type.MASTER_GAIN);
   // Adjust the volume on the output line through its MASTER_GAIN control.

   double gain = volume / 10.0;
   // Volume 10 gives 0 dB and volume 1 gives -20 dB. Very low volumes are held at the control's
   // minimum.
   float dB = (float)(20.0 * Math.log10(gain));
   dB = Math.max(dB, gainControl.getMinimum());
   gainControl.setValue(dB);
   this.sourceDataLine.write(this.soundData, 0, this.soundData.length);
   // drain blocks until the written data has played, so closing first could cut the sound short.
   this.sourceDataLine.drain();
   this.sourceDataLine.close();
   }
   }
}

public FevSound(String resourceName)
   {
	int byteCount;	
	// Number of bytes returned by each read from the input stream.
   
	String soundResourcePathName = soundResourceLocation + resourceName;
	// The sound file to play.
	
   InputStream soundInputStream = FevAssets.getAssetInputStream(soundResourcePathName);
   
   AudioInputStream audioInputStream = null;
	// To get an audio input stream, we can either pass the URL
	// to the file or the actual file to the static method getAudioInputStream(). 

   try
   {
   audioInputStream = AudioSystem.getAudioInputStream(soundInputStream);
   }
   catch (UnsupportedAudioFileException unsupportAudioFileException)
   {
   Log.fatal("Unsupported Audio File Format for resource %s. ", soundResourcePathName);
   }
   catch (IOException ioException)
   {
   // Reading through the asset input stream failed; fall back to the class resource.
   if (soundInputStream != null)
   {
   try
   {
   soundInputStream.close();
   }
   catch (IOException cantClose)
   {}
   }
   Log.info("I/O Error reading audio resource %s. (%s) ", soundResourcePathName, ioException);
   
	// The fallback looks for the same path under /assets on the class path.
	URL soundURL = this.getClass().getResource("/assets" + soundResourcePathName);
	// See if I can play the file passed in as a resource:
   if (soundURL == null) Log.fatal("Couldn't find sound: %s", soundResourcePathName);
   try
   {
   audioInputStream = AudioSystem.getAudioInputStream(soundURL);
   }
   catch (UnsupportedAudioFileException unsupportAudioFileException)
   {
   Log.fatal("Unsupported Audio File Format for resource %s. (%s)", soundResourcePathName, unsupportAudioFileException);
   }
   catch (IOException ioException2)
   {
   Log.fatal("I/O Error reading audio resource as a URL %s. (%s) ", soundResourcePathName, ioException2);
   }
   }
   
   // Converts to signed PCM, so the line is opened with a PCM format whatever the file's own
   // encoding.
   audioInputStream = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, audioInputStream);
   
   AudioFormat audioFormat = audioInputStream.getFormat();
   // An audio format provides accessor methods to query the
   // multi-byte sample size, sample rate,
   // number of channels (mono or stereo), et cetera.

   DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat, AudioSystem.NOT_SPECIFIED);
   // In this case, it's a DataLine.Info for a SourceDataLine to be used for playback.

   // We read what's in the input stream chunk by chunk
   // and put it in a stream of bytes.
   ArrayList<byte[]>chunksOfBytes = new ArrayList<byte[]>();
   ArrayList<Integer>numberOfBytesInRead = new ArrayList<Integer>();

   byte[] soundData;
   int totalBytesRead = 0;
   
   try
   {
   // A 25000-byte sound is stored as chunks of 10000, 10000 and 5000 bytes, and only the recorded
   // count of each chunk is copied.
   byte[] audioBuffer = new byte[CHUNK_BUFFER_SIZE];
   while ((byteCount = audioInputStream.read(audioBuffer, 0, audioBuffer.length)) != -1)
		{
   	// A zero-length read is skipped, so no empty chunk is stored.
   	if (byteCount > 0)
   	{
   	// This loop makes us add blocks of audio bytes to a dynamically expanding
   	// array list. We don't know how big this byte array will be yet.
		totalBytesRead += byteCount;
		// The buffer itself is stored, not a copy, which is why a fresh one is allocated below.
		chunksOfBytes.add(audioBuffer);
		numberOfBytesInRead.add(byteCount);
		// Allocate a new byte array so the stored chunk isn't overwritten.
		audioBuffer = new byte[CHUNK_BUFFER_SIZE];
		}
		}
   }
   catch (IOException ioException1)
   {
   Log.fatal("IOException while playing sound resource %s. ", soundResourcePathName);
   }
   
   // The chunks are joined into one array so each play writes the whole sound in a single call.
   soundData = new byte[totalBytesRead];
   
   int start = 0;
   
   for (int fileChunkIndex = 0; fileChunkIndex < chunksOfBytes.size(); fileChunkIndex++)
   {
   byte[] currentAudioBuffer = chunksOfBytes.get(fileChunkIndex);
   int currentByteCount = numberOfBytesInRead.get(fileChunkIndex);
   System.arraycopy(currentAudioBuffer, 0, soundData, start, currentByteCount);
   start += currentByteCount;
   }

   /*
	at this point we have the entire sound file loaded into soundData.
	*/
   try
   {
   // Get a SourceDataLine object from the mixer.
   sourceDataLine = (SourceDataLine) AudioSystem.getLine(info);
   }
   catch (LineUnavailableException lineUnavailableException)
   {
   // Line is unavailable.
   Log.info("Cannot get source data line for sound resource: %s [%s] ", soundResourcePathName, lineUnavailableException);
   lineAvailable = false;
   }
   catch (Exception exception)
   {
   Log.info("Cannot get source data line for sound resource: %s [%s] ", soundResourcePathName, exception);
   lineAvailable = false;
   }
   
   // Without a line no playing thread is started, and play() falls back to the beep thread.
   if (this.lineAvailable)
   {
   this.fevSoundPlayingThread = new FevSoundPlayingThread(audioFormat, soundData, sourceDataLine);
   this.fevSoundPlayingThread.start();
   }
}

public void setVolume(final double volume)
   {
   double actualVolume = volume;
   // Volumes are clamped to MINIMUM_VOLUME..MAXIMUM_VOLUME, so the logarithm in the playing thread
   // always gets a positive argument.
   if (actualVolume < MINIMUM_VOLUME) actualVolume = MINIMUM_VOLUME;
   if (actualVolume > MAXIMUM_VOLUME) actualVolume = MAXIMUM_VOLUME;
   this.volume = actualVolume;
   }

public void setMute(final boolean mute)
   {
   this.mute = mute;
   }

public boolean isMute()
   {
   return this.mute;
   }

public void play()
   {
   // A muted sound does nothing, not even the fallback beep.
   if (!this.mute)
   {
   if (!this.lineAvailable) beepPlayingThread.play();
   else this.fevSoundPlayingThread.play();
   }
   }
}
