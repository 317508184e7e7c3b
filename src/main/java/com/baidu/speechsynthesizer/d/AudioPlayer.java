/*
 * Plays synthesized speech one chunk at a time on a MediaPlayer, driven by a message loop on its
 * own HandlerThread. The loop polls a.d() about every 200 ms, takes each chunk with a.e(), writes
 * it to a temp file in the cache dir, and plays it as MP3 or WAV depending on the "aue" parameter.
 * When a chunk finishes, message 4 fetches the next one. a() starts or resumes, b() pauses, and
 * c() stops and rebuilds the player. The single-letter flags are read and written both on the loop
 * thread and in player callbacks, and lock keeps playback start from interleaving with stop.
 */
package com.baidu.speechsynthesizer.d;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioPlayer
  extends b
{
  /**
   * Provides the cache directory that playData writes each chunk's temp file into.
   */
  private Context context;
  /**
   * Created on the player thread in onLooperPrepared and set to null when the thread is quit;
   * onCompletion checks for null before posting.
   */
  private Handler handler;
  private MediaPlayer mediaPlayer;
  /**
   * Zero-length array used only as a monitor, so that playData's start sequence and stop's
   * teardown never interleave.
   */
  private byte[] lock;
  /**
   * Applied through setAudioStreamType each time a chunk is prepared, so a change made via a(int)
   * takes effect from the next chunk.
   */
  private int streamType = 3;
  /**
   * Set just before mediaPlayer.start() and cleared on completion or stop; b() and message 1 read
   * it to choose between pausing or resuming and fetching more data.
   */
  private boolean isPlaying = false;
  private PlayerThread thread;
  /**
   * Temp file of the chunk now playing; each playData call replaces it and onCompletion deletes
   * it.
   */
  private File tempFile;
  
  public AudioPlayer(Context context, com.baidu.speechsynthesizer.b.a_2 synthesizeListenerQueue, com.baidu.speechsynthesizer.a.a_2 synthesizeParams, c downloadListenerQueue)
  {
    super(synthesizeListenerQueue, synthesizeParams, downloadListenerQueue);
    this.context = context;
    initPlayer();
    lock = new byte[0];
  }

  private void initPlayer()
  {
    // Any earlier player is released first, so calling initPlayer again, as c() does, never leaves
    // two players allocated.
    releasePlayer();
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      public void onCompletion(MediaPlayer mp)
      {
        isPlaying = false;
        if ((tempFile != null) && (tempFile.exists()))
        {
          tempFile.delete();
          SpeechLogger.logV(tempFile.getName() + " deleted");
        }
        // i is set by message 4 once a.c() is true, so finishing that chunk calls stop(false,
        // true); otherwise message 4 asks the loop for the next chunk.
        if (i)
        {
          stop(false, true);
          SpeechLogger.logD("synthesize finished");
        }
        else
          if (handler != null)
            handler.sendEmptyMessage(4);
          else
            SpeechLogger.logD("mediaPlayerHandler is null, probably stopped by user");
      }
    });
    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      public boolean onError(MediaPlayer mp, int what, int extra)
      {
        int error;
        // A what code of 100 becomes 3002 and any other value becomes 3004, reported through c.a.
        // Returning false makes MediaPlayer also call the completion listener, which then advances
        // or stops as described above.
        switch (what)
        {
        case 100:
          error = 3002;
          break;
        default:
          error = 3004;
          break;
        }
        c.a(AudioPlayer.this, error);
        return false;
      }
    });
  }

  private void playMp3(byte[] data)
  {
    playData(data, "mp3");
  }

  private void playWav(byte[] data)
  {
    // WAV chunks are first passed through utility a_2.a; MP3 bytes are played exactly as received.
    byte[] wavData = com.baidu.speechsynthesizer.utility.a_2.a(data);
    playData(wavData, "wav");
  }

  private void playData(byte[] data, String format)
  {
    try
    {
      // Each chunk gets a new temp file, with the format string as its suffix. deleteOnExit covers
      // files that never reach onCompletion.
      tempFile = File.createTempFile("baidu_speech", format, this.context.getCacheDir());
      tempFile.deleteOnExit();
      FileOutputStream fos = new FileOutputStream(tempFile);
      fos.write(data);
      fos.close();
      // c.a(this) is called only while f is false, that is, before the first chunk of a session
      // starts; f is set after start below and cleared by stop.
      if (! f)
        c.a(AudioPlayer.this);
      // The e check and the player setup share lock with stop(). Once stop has set e, no new chunk
      // starts on a player that is being released.
      synchronized (lock)
      {
        if (e)
        {
          SpeechLogger.logD("player has stopped by user");
        }
        else
        {
          // reset() returns the player to idle so a new data source can follow the previous chunk.
          mediaPlayer.reset();
          FileInputStream fis = new FileInputStream(tempFile);
          mediaPlayer.setDataSource(fis.getFD());
          fis.close();
          mediaPlayer.setAudioStreamType(streamType);
          // prepare() is synchronous and runs on the loop thread, so the message loop blocks here
          // until the chunk is ready.
          mediaPlayer.prepare();
          isPlaying = true;
          mediaPlayer.start();
          if (! f)
            f = true;
        }
      }
    }
    catch (IOException e)
    {
      // An I/O failure is printed and the chunk is skipped; no error code goes through c.
      e.printStackTrace();
    }
  }

  /**
   * Changes the stream type only for chunks prepared later; the chunk already playing keeps its
   * type.
   */
  public void a(int streamType)
  {
    this.streamType = streamType;
  }

  /**
   * If d is false, this quits any old loop, rebuilds the player if stop released it, starts a new
   * PlayerThread whose looper posts message 0, clears e and sets d. Otherwise it clears g, calls
   * c.c and posts message 1 to resume.
   */
  public void a()
  {
    if (! d)
    {
      if ((thread != null) && (handler != null))
      {
        // The old looper is quit before a new thread starts, so only one loop polls for chunks.
        thread.quit();
        handler = null;
        thread = null;
      }
      // stop() nulls the player through releasePlayer, so a restart after a finished session needs
      // a new one.
      if (mediaPlayer == null)
        initPlayer();
      thread = new PlayerThread("MediaPlayerThread");
      thread.start();
      e = false;
      d = true;
    }
    else
    {
      g = false;
      c.c(AudioPlayer.this);
      handler.sendEmptyMessage(1);
    }
  }

  public void b()
  {
    // g makes messages 4 and 0 stop feeding chunks. The player is paused only when a chunk is
    // actually playing, and c.b is called either way.
    g = true;
    if (isPlaying)
      mediaPlayer.pause();
    c.b(AudioPlayer.this);
  }

  public void c()
  {
    // keepData true and cancelNoDownloadChunk false skip both the 3001 report and c.d. A new
    // player is built at once because stop released the old one.
    stop(true, false);
    initPlayer();
  }

  private void releasePlayer()
  {
    if (mediaPlayer != null)
    {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  /**
   * Ends a session. Example: completion of the final chunk calls stop(false, true); f is true, so
   * there is no 3001, the player is stopped and released, d is cleared and c.d is called. An empty
   * final chunk before anything played leaves f false, so 3001 is reported first.
   */
  private void stop(boolean keepData, boolean cancelNoDownloadChunk)
  {
    if ((! f) && (cancelNoDownloadChunk) && (!keepData))
      if (d)
        c.a(AudioPlayer.this, 3001);
    synchronized (lock)
    {
      // playData reads e under the same lock, so a chunk being prepared at this moment is skipped
      // instead of started.
      e = true;
      i = false;
      isPlaying = false;
      g = false;
      h = false;
      // stop() is called only when a chunk has actually started on this player.
      if (f)
      {
        f = false;
        mediaPlayer.stop();
      }
    }
    // The player is released outside the lock; mediaPlayer stays null until a() or c() builds
    // another.
    releasePlayer();
    if (d)
    {
      d = false;
      if (cancelNoDownloadChunk)
        c.d(AudioPlayer.this);
    }
    // Quitting the looper ends polling, and the null handler tells onCompletion there is no loop
    // left to post to.
    if ((thread != null) && (handler != null))
    {
      thread.quit();
      handler = null;
      thread = null;
    }
  }
  
  /**
   * HandlerThread whose looper runs the poll-and-play loop; every chunk fetch and every playData
   * call from the loop happens on this thread.
   */
  private class PlayerThread extends HandlerThread
  {
	  public PlayerThread(String name) {
	      super(name);
	    }
	@Override
      protected void onLooperPrepared()
      {
        super.onLooperPrepared();
        // The handler can bind to this thread's looper only once it exists, which is why it is
        // built here; message 0 then starts polling.
        handler = new Handler(this.getLooper())
        {
		public void handleMessage(Message msg)
          {
            switch (msg.what)
            {
            // Message 4 plays one chunk. Nothing happens while g is set, and when a.d() is false
            // it falls back to polling with message 0.
            case 4:
              if (g)
                break;
              if (a.d())
              {
                byte[] data = a.e();
                // When a.c() is also true this is the final chunk. i keeps it from being handled
                // twice, and an empty final chunk stops at once because no completion will follow.
                if (a.c())
                {
                  if (i)
                    break;
                  i = true;
                  SpeechLogger.logD("all data enqueued");
                  if (data.length == 0)
                    AudioPlayer.this.stop(false, true);
                }
                if (data.length > 0)
                {
                  // The "aue" value from b.a() selects the decoder: "3" plays as MP3, any other
                  // value as WAV. The key must be present for the cast and equals to succeed.
                  if (((String)b.a().get("aue")).equals("3"))
                    playMp3(data);
                  else
                    playWav(data);
                  SpeechLogger.logD("player playing");
                }
              }
              else
              {
                sendEmptyMessage(0);
              }
              break;
            // Message 0 polls for data. When data is ready it posts 4, unless e or g is set; if h
            // is set, c.c is called and h cleared first.
            case 0:
              if (a.d())
              {
                if ((e) || (g))
                  break;
                if (h)
                {
                  c.c(AudioPlayer.this);
                  h = false;
                }
                sendEmptyMessage(4);
              }
              else if (a.c())
              {
                SpeechLogger.logD("no more data");
              }
              else
              {
              	 try {
                       // Sleeping blocks this loop thread, so one poll cycle takes about 200 ms
                       // plus queue time.
                       Thread.sleep(200);
                     } catch (InterruptedException ex) {
                       SpeechLogger.logD("cancel wait package");
                     }
                     // If a chunk has already started, the first empty wait calls c.b once, marked
                     // by h; message 0 calls the matching c.c when data arrives.
                     if ((f) && (! h))
                     {
                       h = true;
                       c.b(AudioPlayer.this);
                     }
                     SpeechLogger.logD("wait for new data...");
                     sendEmptyMessage(0);
              }
              break;
            // Message 1, posted by a(), restarts the paused player if a chunk was playing, and
            // otherwise fetches the next chunk.
            case 1:
              if (isPlaying)
              {
                mediaPlayer.start();
                break;
              }
              else
            	  sendEmptyMessage(4);
              break;
            default:
              break;
            }
            super.handleMessage(msg);
          }
        };
        handler.sendEmptyMessage(0);
      }
  }
}
