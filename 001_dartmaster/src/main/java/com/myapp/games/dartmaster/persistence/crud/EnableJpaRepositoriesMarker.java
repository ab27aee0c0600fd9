package com.myapp.games.dartmaster.persistence.crud;

/**
 * marker class to allow automatic finding of spring components by package scanning
 */
public class EnableJpaRepositoriesMarker
{
    /**
     * Never instantiated. Only its package matters, as the scan root for repositories.
     */
    private EnableJpaRepositoriesMarker()
    {

    }
}
