/*
 * JPA entity for table zgame: each row holds one game as serialized bytes, its creation and last
 * save timestamps, and its owning player through the playerId column. The id comes from the
 * database identity column on insert, and the class has no id setter, so the id is 0 on a new
 * instance until it is saved.
 */
package com.myapp.games.dartmaster.persistence.entities;

import java.time.LocalDateTime;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;

@Deprecated
@Entity
@DynamicUpdate
@Table(name = "zgame")
public class GameEntity
{

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    @Column(name = "creation_date", columnDefinition = "TIMESTAMP(6)") // database-oriented
    private LocalDateTime creationDate;
    @Column(name = "last_save_date", columnDefinition = "TIMESTAMP(6)") // database-oriented
    private LocalDateTime lastSaveDate;
    /**
     * The blob is mapped as a lazily fetched large object, so its bytes may be loaded only when
     * getGameObject is called.
     */
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "game_object")
    private byte[] gameObject;

    /**
     * Many games can point at one player; the foreign key is stored in this table's playerId
     * column.
     */
    @ManyToOne
    @JoinColumn(name = "playerId", referencedColumnName = "id")
    private PlayerEntity owner;

    public int getId()
    {
        return id;
    }

    public LocalDateTime getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(LocalDateTime creationDate)
    {
        this.creationDate = creationDate;
    }

    public byte[] getGameObject()
    {
        return gameObject;
    }

    public void setGameObject(byte[] gameObject)
    {
        this.gameObject = gameObject;
    }

    public PlayerEntity getOwner()
    {
        return owner;
    }

    public void setOwner(PlayerEntity owner)
    {
        this.owner = owner;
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
