/*
 * Front end that holds at most one EcgPlayer at a time. Opening a file or a sample array stops and
 * drops the current player before building a new one, and play, stop and the header queries
 * delegate to it. When no player is held, the queries return null, 0 or false instead of failing.
 */
package com.calnenex.ecg.playback;

import com.calnenex.file.MedHeader;
import com.calnenex.file.exception.UnknowFileException;
import com.calnenex.file.exception.UnsupportedVersionException;

import java.io.IOException;

public class EcgDataController {

    private EcgPlayer player;


    /**
     * The new player is stored only once loading succeeds. If opening throws, the controller is
     * left with no player, because stop has already cleared the old one.
     */
    public void open(String filename, byte[] bytes) throws UnknowFileException, UnsupportedVersionException, IOException {
        stop();
        EcgPlayer player =new EcgPlayer();
        player.open(filename,bytes);
        this.player =player;
    }

    public void openSamples(int sample, short[] samples){
        stop();
        EcgPlayer player =new EcgPlayer();
        player.openSamples(sample,samples);
        this.player =player;
    }

    public boolean isPlaying(){
        if(player!=null){
            return player.isRunning();
        }
        return false;
    }

    /**
     * Returns false when nothing is open or when the player refuses to start.
     */
    synchronized public boolean play(EcgDataListener listener){
        if(player!=null) {
            return player.play(listener);
        }
        return false;
    }

    /**
     * Stopping also discards the player, so the file must be opened again before the next play.
     */
    synchronized public void stop(){
        if(player!=null) {
            player.stop();
            player =null;
        }
    }

    public String getHeaderTag(){
        if(player!=null)
            return player.getHeaderTag();
        return null;
    }

    public int getEcgRate(){
        if(player!=null)
            return player.getEcgRate();
        return 0;
    }

    public int getAccRate(){
        if(player!=null)
            return player.getAccRate();
        return 0;
    }

    public boolean hasAccData(){
        if(player!=null)
            return player.hasAccData();
        return false;
    }

    public int getDefaultRate(){
        if(player!=null)
            return player.getDefaultRate();
        return 0;
    }

    public byte getEcgType(){
        if(player!=null)
            return player.getEcgType();
        return 0;
    }

    public MedHeader getEcgFile(){
        if(player!=null)
            return player.getEcgFile();
        return null;
    }

    public String describeCounters() {
        if(player!=null)
            return player.describeCounters();
        return null;
    }
}
