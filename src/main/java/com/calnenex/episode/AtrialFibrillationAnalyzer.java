/*
 * Scans segment records once at construction and turns runs of flagged segments into Episode
 * objects, then optionally joins episodes separated by at most one minute. Each record's maxValue
 * is folded into a type that drives a two-state machine. While idle, a type 1 or 2 record opens an
 * episode. An open episode closes at the next non-null record whose type is not 2. The results are
 * read through getEpisodes or rendered as text by formatEpisodes.
 */
package com.calnenex.episode;

import android.util.Log;

import com.calnenex.file.SegmentRecord;

import java.util.ArrayList;

public class AtrialFibrillationAnalyzer
{

    final static int STATE_IDLE         = 0;
    final static int STATE_IN_EPISODE   = 1;

    /**
     * Filled by analyze and replaced by the merged list when merging is on; getEpisodes hands out
     * this same list.
     */
    private ArrayList< Episode > episodes = new ArrayList<Episode>();

    private int state = STATE_IDLE;

    private boolean mergeNearby = true;

    public AtrialFibrillationAnalyzer( ArrayList< SegmentRecord > records )
    {
        this( records, true );
    }

    public AtrialFibrillationAnalyzer( ArrayList< SegmentRecord > records, boolean autoMergeCloseEpisodes )
    {
        mergeNearby = autoMergeCloseEpisodes;
        analyze( records );
    }

    private void analyze( ArrayList< SegmentRecord > records )
    {
        state = STATE_IDLE;

        int recordsSize = records.size();
        Episode episode = null;
        SegmentRecord previous = null;

        for( int i = 0; i< recordsSize; ++i )
        {
            final SegmentRecord record = records.get( i );

            if( record == null )
                continue;

            // Values of 4 or more count as type 1. Type 0 is no event and type 2 opens an episode
            // at once. Type 3 is ignored while idle but ends an open episode.
            final int afType = record.maxValue >= 4 ? 1 : record.maxValue;

            switch( state )
            {
                case STATE_IDLE:
                {
                    if( afType == 0 )
                        break;

                    if( afType == 1 )
                    {
                        episode = new Episode();

                        // For type 1 the start is moved back maxValue records, clamped at index 0.
                        // At i = 5 with maxValue 1 the start is record 4's time. At i = 3 with
                        // maxValue 6 it is record 0's time, and rrDelay keeps 6.
                        final int offset = record.maxValue;
                        int delta = Math.max( 0, i - offset );

                        episode.startTime = records.get( delta ).startTime;
                        episode.rrDelay = offset;
                        episode.lastTime = record.startTime;

                        state = STATE_IN_EPISODE;
                    }
                    else if( afType == 2 )
                    {
                        episode = new Episode();

                        episode.startTime = records.get( i ).startTime;
                        episode.rrDelay = 0;
                        episode.lastTime = record.startTime;

                        state = STATE_IN_EPISODE;
                    }

                    break;
                }

                case STATE_IN_EPISODE:
                {
                    // The record that ends an episode is not checked for a new start; it only
                    // becomes previous. So duration runs to the last type 2 record, or to the
                    // opening record.
                    if( afType != 2 )
                    {
                        // 房颤结束
                        episode.duration = (int) (previous.startTime - episode.startTime);
                        episodes.add( episode );

                        state = STATE_IDLE;
                        episode = null;
                    }

                    break;
                }

            }

            previous = record;
        }

        // An episode still open after the loop ends at the last non-null record's time.
        if( episode != null )
        {
            episode.duration = (int) (previous.startTime - episode.startTime);
            episodes.add( episode );

            state = STATE_IDLE;
        }


        final int inputSize = episodes.size();

        if( mergeNearby )
            episodes = mergeCloseEpisodes( episodes );

        Log.d("AtrialFibrillationStatistics","---addResult inputListSize:"+inputSize+",outputListSize:"+episodes.size());

    }

    /**
     * Times are in milliseconds. If last spans 0 to 30000 and the next starts at 80000 for 10000,
     * the 50000 gap joins them and last.duration becomes 90000. Merging edits the input objects in
     * place and keeps the first episode's lastTime and rrDelay.
     */
    private ArrayList<Episode> mergeCloseEpisodes( ArrayList<Episode> input )
    {
        ArrayList<Episode> output = new ArrayList<Episode>();
        Episode last = null;

        for( Episode episode : input )
        {
            if( last != null )
            {
                // episodes separated by at most one minute are joined
                if( episode.startTime - last.getEndTime() <= 60000 )
                {
                    // merge
                    last.duration = (int) (episode.getEndTime() - last.startTime);
                    continue;
                }
                else
                {
                    output.add( last );
                }
            }

            last = episode;
        }

        if( last != null )
            output.add( last );

        return output;
    }

    public ArrayList<Episode> getEpisodes()
    {
        return this.episodes;
    }

    public String toString()
    {
        return formatEpisodes( this.episodes );
    }

    /**
     * Returns null for a null or empty list. Otherwise it gives "{num:N,(start,duration),...,}",
     * where null entries are skipped but still counted in N.
     */
    static public String formatEpisodes( ArrayList<Episode> episodes )
    {
        if( episodes == null )
            return null;

        if( episodes.isEmpty() )
            return null;

        StringBuilder builder = new StringBuilder();

        builder.append( "{num:" + episodes.size() + "," );

        for( int i = 0; i < episodes.size(); ++i )
        {
            Episode episode = episodes.get( i );

            if( episode == null )
                continue;

            builder.append( "(" );

            String timeStr = Episode.formatDuration( (int)episode.startTime );
            builder.append( timeStr + "," );
            timeStr = Episode.formatDuration( episode.duration );
            builder.append( timeStr );

            builder.append( ")," );
        }

        builder.append( "}" );

        return builder.toString();
    }

}
