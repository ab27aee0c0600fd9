/*
 * Persistent base type for the dart games: a JPA entity whose subclasses, under the default
 * single-table inheritance strategy, share one table. Each game carries a generated id, an eagerly
 * loaded many-to-many list of players, an owning player, and creation and last-save timestamps.
 * The setters let the data layer fill in the owner and the dates when it saves. Subclasses add
 * their own state and fill the players through getPlayers.
 */
package com.myapp.games.dartmaster;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

/**
 * Base of the games of the dart program. The concrete games are subclass entities.
 */
@Entity
@Inheritance
public abstract class AbstractGame implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Negative until the game is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id = -1;
    /**
     * Loaded with the game, so a game from an earlier call can be saved again.
     */
    @ManyToMany(fetch = FetchType.EAGER)
    private List<Player> players = new ArrayList<>();
    /**
     * This many-to-one has no cascade, so saving a game does not save its owner, and the owner's
     * row has to exist already.
     */
    @ManyToOne
    private Player owner;
    @Column(name = "creation_date", columnDefinition = "TIMESTAMP(6)") // database-oriented
    private LocalDateTime creationDate;
    @Column(name = "last_save_date", columnDefinition = "TIMESTAMP(6)") // database-oriented
    private LocalDateTime lastSaveDate;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes the game's players directly.
     */
    public List<Player> getPlayers()
    {
        return players;
    }

    public Player getOwner()
    {
        return owner;
    }

    public void setOwner(Player owner)
    {
        this.owner = owner;
    }

    public LocalDateTime getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(LocalDateTime creationDate)
    {
        this.creationDate = creationDate;
    }

    public LocalDateTime getLastSaveDate()
    {
        return lastSaveDate;
    }

    public void setLastSaveDate(LocalDateTime lastSaveDate)
    {
        this.lastSaveDate = lastSaveDate;
    }
}
