/*
 * JPA entity holding the login data for one Player: the bcrypt hash, the registration and last
 * save timestamps, and uniqueName, a copy of the player's name lowercased and trimmed before each
 * insert and update. Cascade ALL means persisting or removing a profile does the same to its
 * player.
 */
package com.myapp.games.dartmaster.v2.persistence;

import com.myapp.games.dartmaster.Player;

import java.time.LocalDateTime;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.StringUtils;

@Entity
public class Profile
{
    /**
     * Ids come from Profile_Sequence one value at a time, as allocationSize is 1.
     */
    @Id
    @SequenceGenerator(name = "Profile_id_SeqGen", sequenceName = "Profile_Sequence", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE,
                    generator = "Profile_id_SeqGen")
    private long id;
    /**
     * optional=false requires every profile to have a player; lazy fetching is why
     * DatabaseAccess2.loginPlayer unproxies it.
     */
    @OneToOne(optional = false, cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    private Player player;
    @Column(nullable = false)
    private String password;
    /**
     * updatable=false keeps the first stored registration date even if the field is changed later.
     */
    @Column(name = "registration_date", columnDefinition = "TIMESTAMP(6)", nullable = false, updatable = false) // database-oriented
    private LocalDateTime registrationDate;
    @Column(name = "last_save_date", columnDefinition = "TIMESTAMP(6)") // database-oriented
    private LocalDateTime lastSaveDate;
    /**
     * The column is unique and not updatable, so a player renamed after registration keeps the
     * stored uniqueName even though prepare recomputes the field in memory.
     */
    @Column(nullable = false, unique=true, updatable = false)
    private String uniqueName;

    /**
     * Example: player name " Bob " becomes " bob " after lowerCase and "bob" after trimToNull; a
     * blank name gives null, which the not-null column rejects.
     */
    @PrePersist
    @PreUpdate
    private void prepare()
    {
        String name = player.getName();
        uniqueName = StringUtils.trimToNull(StringUtils.lowerCase(name));
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public Player getPlayer()
    {
        return player;
    }

    public void setPlayer(Player player)
    {
        this.player = player;
    }

    public LocalDateTime getRegistrationDate()
    {
        return registrationDate;
    }

    public void setRegistrationDate(LocalDateTime registrationDate)
    {
        this.registrationDate = registrationDate;
    }

    public LocalDateTime getLastSaveDate()
    {
        return lastSaveDate;
    }

    public void setLastSaveDate(LocalDateTime lastSaveDate)
    {
        this.lastSaveDate = lastSaveDate;
    }

    public String getUniqueName()
    {
        return uniqueName;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }
}
