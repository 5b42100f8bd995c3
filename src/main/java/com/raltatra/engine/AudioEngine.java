/*
 * Plays sound clips passed in as byte arrays through a fixed pool of ten MediaPlayer subclasses,
 * each flagged free or busy and tagged with a sound id. init must run first: it creates the
 * singleton, fills the static pool and starts the native side. playSoundFromBuffer takes a free
 * player and marks it busy, and the shared completion listener frees it again and reports its id
 * to native code through onAudioOver. The static stop, pause and resume methods walk the same pool
 * and act only on busy players, while purge queues the native release on the GL view's thread and
 * releases every player.
 */
package com.raltatra.engine;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AudioEngine
{
	/**
	 * Created by init; pause, resume and purge skip their loops while it is still null.
	 */
	public static AudioEngine instance = null;

	private static int playerCount = 10;
	public static PooledPlayer[] players = new PooledPlayer[playerCount];

	/**
	 * Being an inner class, each player needs an enclosing AudioEngine, which is why the pool is
	 * filled by the instance method initPlayers. The free flag is the pool's only record of use,
	 * and soundId stays -1 until playBuffer tags it.
	 */
	public class PooledPlayer extends MediaPlayer
	{
		private boolean free = true;
		private int soundId = -1;

		public boolean isFree()
		{
			return free;
		}
		public void setFree(boolean free)
		{
			this.free = free;
		}
		public int getSoundId()
		{
			return soundId;
		}
		public void setSoundId(int soundId)
		{
			this.soundId = soundId;
		}
	}

    public static void init()
    {
		// The instance must exist before initPlayers runs, since PooledPlayer objects are created
		// through it.
		instance = new AudioEngine();
		instance.initPlayers();
        initJNI();
    }

	public void initPlayers()
	{
		for(int i=0; i<players.length; i++)
			players[i] = new PooledPlayer();
	}

	/**
	 * A player is matched by identity against the pool, so a MediaPlayer outside it is ignored,
	 * and a player still tagged -1 is freed without a native callback.
	 */
	public static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
	{
		@Override
		public void onCompletion(MediaPlayer mediaPlayer)
        {
			for(int i=0; i<players.length; i++)
			{
				if( players[i] == mediaPlayer )
				{
					PooledPlayer _player = (PooledPlayer)mediaPlayer;
					_player.setFree(true);
					if( _player.getSoundId() != -1 )
						onAudioOver(_player.getSoundId());
					Logger.logDebug("AudioEngine", "===== play over " + i + " " + _player.getSoundId());
				}
			}
        }
	};

	/**
	 * The first free player in index order wins and is marked busy before it is returned. When all
	 * ten are busy, player 0 is reset and reused, which cuts off its sound with no completion
	 * callback, and its flag stays false for the new sound.
	 */
	private PooledPlayer getFreePlayer()
	{
		Logger.logDebug("AudioEngine", "getNextFreeMediaPlayer");
		for(int i=0; i<players.length; i++)
		{
			PooledPlayer _player = players[i];

			if( _player.isFree() )
			{
				_player.setFree(false);
				return _player;
			}
		}
		Logger.logDebug("AudioEngine", "MediaPlayerBuf not enough");
		PooledPlayer ret = players[0];
		ret.reset();
		return ret;
	}

	public void playBuffer(byte [] buffer, int soundId)
	{
		Logger.logDebug("AudioEngine", "playSoundFromBufferInternal " + soundId);
		PooledPlayer player = null;
		try
		{
			// The bytes go through a cache file so the player can read them from a file
			// descriptor, which it keeps open after the file is closed and deleted. Any exception
			// from writing, preparing or starting is caught, so the sound just does not play and
			// its player is freed.
			File f = File.createTempFile("tmep", "mp3", MainActivity.getInstance().getCacheDir());
			f.deleteOnExit();
			FileOutputStream fos = new FileOutputStream(f);
			fos.write(buffer);
			fos.close();

			FileInputStream fis = new FileInputStream(f);
			player = getFreePlayer();
			// A pooled player may be left prepared or completed from its last sound, and reset
			// returns it to the idle state that setDataSource requires.
			player.reset();
			player.setDataSource(fis.getFD());
			fis.close();
			f.delete();
			// The id must be set before start so that the completion listener can report it.
			player.setSoundId(soundId);
			player.setOnCompletionListener(completionListener);
			player.prepare();
			player.start();
		}
		catch( Exception ex )
		{
			// player is still null when writing the temp file fails, so no pool slot is held in
			// that case.
			if (player != null)
				player.setFree(true);
		}
	}

	public static void playSoundFromBuffer(byte [] buffer, int soundId)
	{
		instance.playBuffer(buffer, soundId);
	}

    public static void stopAllSounds()
    {
        Logger.logDebug("AudioEngine", "stopAllSounds ");
        // Stopped sounds get no onAudioOver, since that callback comes only from completion.
        for(int i=0; i<playerCount; i++)
        {
            if( !players[i].isFree() )
            {
                players[i].stop();
				players[i].setFree(true);
                Logger.logDebug("AudioEngine", "stopSound ok " + i);
            }
        }
    }

	public static void pauseAllSounds()
	{
		Logger.logDebug("AudioEngine", "pauseAllSounds ");
		for(int i=0; i<playerCount; i++)
		{
			if( !players[i].isFree() )
			{
				// Paused players keep their busy flag, which is how resumeAllSounds and resume
				// find them again.
				players[i].pause();
			}
		}
	}

	public static void resumeAllSounds()
	{
		Logger.logDebug("AudioEngine", "resumeAllSounds ");
		for(int i=0; i<playerCount; i++)
		{
			if( !players[i].isFree() )
			{
				players[i].start();
			}
		}
	}

    /**
     * Only the first busy player with a matching id, in index order, is stopped; an unknown id
     * does nothing.
     */
    public static void stopSound(int soundId)
    {
        for(int i = 0; i < playerCount; i++)
        {
            if(!players[i].isFree() && players[i].getSoundId() == soundId)
            {
                players[i].stop();
				players[i].setFree(true);
                Logger.logDebug("AudioEngine", "stopSound ok " + i);
                break;
            }
        }
    }

	public static void pause()
	{
		if (instance != null)
			for(int i=0; i<playerCount; i++)
				if (!players[i].isFree())
					players[i].pause();
	}

	public static void resume()
	{
		if (instance != null)
			for(int i=0; i<playerCount; i++)
		        if (players[i] != null)
					if (!players[i].isFree())
						players[i].start();
	}

    public static void purge()
    {
		// The native release runs later on the GL thread, while the players are released right
		// away on the calling thread.
		MainActivity.getInstance().getGlView().queueEvent(
		new Runnable()
	    {
			public void run()
            {
				releaseJNI();
			}
		});

		if (instance != null)
			for(int i=0; i<playerCount; i++)
                players[i].release();
    }

    private static native void initJNI();
    private static native void releaseJNI();
    private static native void onAudioOver(int soundId);
}
