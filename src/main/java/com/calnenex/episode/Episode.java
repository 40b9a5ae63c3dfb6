/*
 * Holds one episode as a start time and duration in milliseconds, plus the time of the record that
 * opened it and its rrDelay. Both text forms are built once and cached, so fields changed after
 * the first call do not show.
 */
package com.calnenex.episode;

public class Episode
{
    public long startTime    = 0;
    public int  duration     = 0;
    public long lastTime     = 0;
    public int  rrDelay      = 0;

    private String cachedText;
    private String cachedDetailText;

    public Episode()
    {

    }

    /**
     * Copies the cached texts too, so a copy whose fields are later changed still prints the
     * source episode's values.
     */
    public Episode( Episode episode )
    {
        startTime = episode.startTime;
        duration = episode.duration;
        lastTime = episode.lastTime;
        rrDelay = episode.rrDelay;
        cachedText = episode.cachedText;
        cachedDetailText = episode.cachedDetailText;
    }

    @Override
    public boolean equals( Object o )
    {
        if( o instanceof Episode )
        {
            Episode e = (Episode) o;
            return e.startTime == startTime && e.duration == duration;
        }

        return false;
    }

    public long getEndTime()
    {
        return startTime + duration;
    }

    /**
     * Zero for episodes opened by a type 2 record. For type 1 it is the span from the backdated
     * start to the opening record.
     */
    public long getLatency()
    {
        return lastTime - startTime;
    }

    public String toString()
    {
        if( cachedText == null )
        {
            String startTimeStr = formatDuration( (int) startTime );
            cachedText = "(" + startTimeStr  + ",";
            cachedText += formatDuration( duration ) +")";
        }

        return cachedText;
    }

    /**
     * The flag matters only on the first call; the text built then is returned afterwards whatever
     * flag is passed.
     */
    public String toDetailString( boolean hasRROrDelay )
    {
        if( cachedDetailText == null )
        {
            StringBuilder builder = new StringBuilder();

            builder.append( "(" );

            builder.append( "开始时间："+ formatDuration( (int) startTime ) + "," );
            builder.append( "持续时间："+ formatDuration( duration ) );

            if( hasRROrDelay )
            {
                builder.append( ",延迟时间："+ formatDuration( (int) getLatency() ) );
                builder.append( ",延迟RR："+ rrDelay );
            }

            builder.append( ")" );

            cachedDetailText = builder.toString();
        }

        return cachedDetailText;
    }


    /**
     * Takes milliseconds. Hours wrap at 24 and appear only when nonzero: 3725000 gives 01:02:05
     * and 45000 gives 00:45.
     */
    public static String formatDuration( int time )
    {
        time /= 1000;
        int  sec = time % 60;
        time /= 60;
        int  min = time % 60;
        time /= 60;
        int  hour = time%24;

        StringBuilder builder = new StringBuilder();

        if( hour > 0 )
        {
            if( hour < 10 )
                builder.append( "0" );

            builder.append( hour + ":" );
        }

        if( min < 10 )
            builder.append( "0" );

        builder.append( min + ":" );

        if( sec < 10 )
            builder.append( "0" );

        builder.append( sec );

        return builder.toString();
    }

}
