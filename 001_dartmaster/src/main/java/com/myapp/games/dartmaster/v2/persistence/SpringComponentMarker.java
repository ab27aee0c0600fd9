package com.myapp.games.dartmaster.v2.persistence;

/**
 * marker class to allow automatic finding of spring components by package scanning
 */
public class SpringComponentMarker
{
    /**
     * Private constructor. Only the package of this class is used, for scanning.
     */
    private SpringComponentMarker()
    {

    }
}
