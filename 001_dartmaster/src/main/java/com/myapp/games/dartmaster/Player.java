package com.myapp.games.dartmaster;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * A player of the dart program. Stored as a serialized blob by DatabaseAccess and as a mapped
 * entity by DatabaseAccess2.
 */
@Entity
public class Player implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Negative until the player is registered.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id = -1;
    private String name;

    protected Player()
    {

    }

    public Player(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Two copies of one player are equal. Compares through the getters, because the other side
     * may be a lazy proxy.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof Player))
        {
            return false;
        }
        Player other = (Player) obj;
        return getId() == other.getId() && Objects.equals(getName(), other.getName());
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(getName());
    }
}
