/*
 * Plays sound effects from a loaded play list on per-channel MMAPI Players. LoadPlayList creates
 * and realizes one Player per file, and iPlayer[channel] then points at whichever of them is
 * active. Play picks channel 1 when the effect's KSfxFlgPlayIn2ndChannel bit is set and channel 0
 * otherwise. It stops a different effect on that channel or rewinds the same one, then prefetches,
 * sets the volume and starts. iLastPlayed records which effect owns each channel, so that Stop,
 * ReleaseSfx and SetVolume stay consistent with Play. Stop only deallocates players; ReleaseSfx
 * closes them.
 */
package com.minotra.superdogfree.ESGAPI;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/*****************************************************************
* SoundManager                                                  *
*                                                               *
* Plays sounds from a play list on a fixed number of channels.  *
* Use LoadPlayList to load the sounds, Play(SfxId, Loop) to     *
* play one and Stop() to stop all channels. Volume per channel  *
* is set with SetVolume and read with GetVolume.                *
*****************************************************************/

public class SoundManager
{		
	public static final byte KSTMIDI=0;//Simple tone MIDI track.
	public static final byte KSTWAV =1;

	/**
	 * Play and ReleaseSfx test this bit to choose channel 1 over channel 0.
	 */
	public static final byte KSfxFlgPlayIn2ndChannel=0x01;
	public static final byte KSfxFlgPlayIn3rdChannel=0x02;
	//Resume playback after an interruption.
	public static final byte KSfxFlgResumeAfterInterrupt=0x04; 

	public static final int KDefVolume=100;
    private int iChannelCnt;
    
    private boolean iIsInitialized;

    //User sound setting.
    private boolean iIsSoundOn;

	/**
	 * Per-channel level from 0 to 100. A level of 0 makes Play skip that channel.
	 */
	private int iVolume[];

    //Player currently assigned to each channel.
    private Player iPlayer[];
 	/**
 	 * Indexed by effect id; an entry is null when its player could not be created.
 	 */
 	private Player iPlayerList[];
 	/**
 	 * Effect id currently owning each channel, or -1 when the channel is free.
 	 */
 	private int iLastPlayed[];
 	

	private byte[] iSfxFlagList;


    public SoundManager(int aChannelCnt)
    {
        iIsSoundOn=true;
        iChannelCnt=aChannelCnt;
        iVolume=new int[aChannelCnt];
        iPlayer=new Player[aChannelCnt];
        iLastPlayed=new int[aChannelCnt];
        
    while(aChannelCnt-->0)
        {
            iVolume[aChannelCnt]=KDefVolume;
            iLastPlayed[aChannelCnt]=-1;
        }
    }

	/**
	 * Any failure during creation or realize closes the player and returns null instead of
	 * throwing.
	 */
	private Player InitializePlayer(Player aPlayer, String aSfxFileName, int aSfxType)
	{
		
		try
        {
        	
  			aPlayer = Manager.createPlayer(aSfxFileName);
			aPlayer.realize();
            
        }
        catch(Throwable e)
        {
            if(aPlayer != null)                		
                aPlayer.close();
			aPlayer=null;
        }
        return aPlayer;
		
	}

	private boolean InitializeSfx(int aSfxId, String aSfxFileName, int aSfxType)
	{
		iPlayerList[aSfxId]=InitializePlayer(iPlayerList[aSfxId], aSfxFileName, aSfxType);
		
		return iPlayerList[aSfxId]!=null;
		
	}

	private void ReleaseSfx(int aSfxId)
	{
		// Same channel rule as Play, so the effect is stopped on the channel it could be playing
		// on.
		int channel=(iSfxFlagList[aSfxId] & KSfxFlgPlayIn2ndChannel)==0?0:1;
		
		// The current sound on a channel is stopped through Stop first. Every loaded player is
		// closed.
		if(iLastPlayed[channel]==aSfxId)
		{
			iLastPlayed[channel]=-1;
			Stop(channel);
		}
		if(iPlayerList[aSfxId]!=null)
		{
			iPlayerList[aSfxId].close();
		}
		iPlayerList[aSfxId]=null;
	}

	public void Release()
	{
		if(iIsInitialized)
		{
			for(int i=0;i<iSfxFlagList.length;i++)
				ReleaseSfx(i);

			iSfxFlagList=null;
			iIsInitialized=false;
		}
	}

	/**
	 * The flag array is kept by reference, not copied. Returns true even when some players fail to
	 * load; those entries stay null, and Play returns false for them.
	 */
	public boolean LoadPlayList(String[] aSfxFileNames, byte aSfxTypeList[], byte aSfxFlagList[])
	{
		Release();
		
		iSfxFlagList=aSfxFlagList;
		iPlayerList=new Player[aSfxFileNames.length];

		for(int i=0;i<aSfxFileNames.length;i++)
			InitializeSfx(i, aSfxFileNames[i], aSfxTypeList[i]);

		iIsInitialized=true;
		return true;

	}

	/**
	 * Returns false if no list is loaded or if the replacement player could not be created.
	 */
	public boolean ChangeSfxInPlayList(int aSfxIdToBeNotUsed, String aSfxFileName, byte aSfxType, byte aSfxFlags)
	{
		if(!iIsInitialized)
			return false;

		ReleaseSfx(aSfxIdToBeNotUsed);
		iSfxFlagList[aSfxIdToBeNotUsed]=aSfxFlags;
		return InitializeSfx(aSfxIdToBeNotUsed, aSfxFileName, aSfxType);	

	}

	/**
	 * Returns true without playing when sound is off, no list is loaded or the channel volume is
	 * 0. Returns false only for a null player or a failed start.
	 */
	public boolean Play(int aSfxId, int aLoop)
    {
        boolean ok=true;
        if(iIsSoundOn && iIsInitialized)
        {
			int channel=(iSfxFlagList[aSfxId] & KSfxFlgPlayIn2ndChannel)==0?0:1;

            if(iVolume[channel] != 0)
            {
				// A different effect stops and frees the channel's current player before taking
				// over. Replaying the same effect just stops and rewinds it.
				if(iLastPlayed[channel] != aSfxId)
				{
					Stop(channel);
					iPlayer[channel]=iPlayerList[aSfxId];
				}
				else
				{
					try
					{
						iPlayer[channel].stop();
						iPlayer[channel].setMediaTime(-1);
					}
					catch(Throwable e){}
				}

				if(iPlayer[channel] != null)
				{
					iPlayer[channel].setLoopCount(aLoop);
					try
                    {
                   		// Prefetch is repeated because Stop deallocates the player, and the volume
                   		// is set before start so the sound begins at the channel level.
                   		iPlayer[channel].prefetch();
                        VolumeControl vc = (VolumeControl)iPlayer[channel].getControl("VolumeControl");
                        if(vc != null)
                            vc.setLevel(iVolume[channel]);
                        
						iPlayer[channel].start();
                    }
                    catch(Throwable e)
                    {
						// Marking the channel free makes the next Play swap players instead of
						// rewinding a failed one.
						iLastPlayed[channel]=-1;
                        return false;
                    }
					iLastPlayed[channel]=aSfxId;
				}
				else
					ok=false;
			}	
		}
		return ok;
    }

    public void Stop()
    {
        int channelId=0;
		while(channelId<iChannelCnt)
            Stop(channelId++);
    }

    /**
     * Only prefetched or started players are stopped and deallocated, and errors are ignored. The
     * channel is cleared in every case, while the player stays in iPlayerList for reuse.
     */
    public void Stop(int aChannelId)
    {
		if(iPlayer[aChannelId] != null)
        {
            try
            {
				int state=iPlayer[aChannelId].getState();
					if( state == Player.PREFETCHED ||
						state == Player.STARTED	)
				{
					iPlayer[aChannelId].stop();
					iPlayer[aChannelId].deallocate();
				}
            }
            catch(Throwable e){}
            
            iPlayer[aChannelId]=null;
			iLastPlayed[aChannelId]=-1;
        }
    }


    public void SetSoundOn(boolean aOn)
    {
        iIsSoundOn=aOn;
        if(!aOn)
            Stop();
    }

    public boolean IsSoundOn()
    {
        return iIsSoundOn;

    }

	/**
	 * Clamps the level to 0–100, so 150 becomes 100. It applies at once only to a started player,
	 * and 0 stops that channel.
	 */
	public void SetVolume(int aChannelId, int aLevel)
	{
		if(aLevel<0)
			aLevel=0;
		else if(aLevel>100)
			aLevel=100;

		iVolume[aChannelId]=aLevel;	
		Player player=iPlayer[aChannelId];
		if(player != null)
		{
			if(player.getState() == Player.STARTED)
			{			
				if(aLevel != 0)
				{
					VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
					if(vc != null)
						vc.setLevel(iVolume[aChannelId]);
				}
				else
					Stop(aChannelId);

			}
		}
    }

	public int GetVolume(int aChannel)
	{
		return iVolume[aChannel];
	}
}
