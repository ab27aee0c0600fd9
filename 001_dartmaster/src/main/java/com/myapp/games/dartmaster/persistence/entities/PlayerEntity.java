/*
 * Deprecated JPA entity on table zplayer that keeps a player's login data, dates and, in a lazily
 * fetched LOB column, the serialized player. With DynamicUpdate, Hibernate's updates list only the
 * changed columns, so changing one field leaves the blob out of the statement. The owned games are
 * the inverse side of GameEntity.owner, and addOwnedGame keeps both sides in step.
 */
package com.myapp.games.dartmaster.persistence.entities;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;

@Deprecated
@Entity
@DynamicUpdate
@Table(name = "zplayer")
public class PlayerEntity
{

    /**
     * There is no initializer, so an unsaved entity has id 0, unlike Player, which starts at -1.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private int id;
    private String name;
    /**
     * The BCrypt hash of the password.
     */
    private String password;
    @Column(name = "registration_date", columnDefinition = "TIMESTAMP(6)") // database-oriented
    private LocalDateTime registrationDate;
    @Column(name = "last_save_date", columnDefinition = "TIMESTAMP(6)") // database-oriented
    private LocalDateTime lastSaveDate;
    /**
     * Holds the serialized player.
     */
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "player_object")
    private byte[] playerObject;

    /**
     * Other side of GameEntity.owner. A new game added here is saved with the player.
     */
    @OneToMany(mappedBy = "owner", cascade = CascadeType.ALL)
    private List<GameEntity> ownedGames = new ArrayList<>();

    public int getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setRegistrationDate(LocalDateTime registrationDate)
    {
        this.registrationDate = registrationDate;
    }

    public void setLastSaveDate(LocalDateTime lastSaveDate)
    {
        this.lastSaveDate = lastSaveDate;
    }

    public byte[] getPlayerObject()
    {
        return playerObject;
    }

    public void setPlayerObject(byte[] playerObject)
    {
        this.playerObject = playerObject;
    }

    public List<GameEntity> getOwnedGames()
    {
        return ownedGames;
    }

    public void addOwnedGame(GameEntity game)
    {
        // GameEntity.owner is the side that writes the foreign key, so it must be set here; adding
        // to the list alone would store the game without an owner.
        game.setOwner(this);
        ownedGames.add(game);
    }
}
