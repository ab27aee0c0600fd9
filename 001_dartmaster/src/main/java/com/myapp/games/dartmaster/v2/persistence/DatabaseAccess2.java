/*
 * Stores Player and AbstractGame directly as mapped entities through an EntityManager, with login
 * data kept in a separate Profile that is linked one-to-one to its Player. Names are matched
 * through Profile.uniqueName, the lowercased and trimmed name. Every public method runs in a
 * transaction, and objects returned by one call are detached in later ones, which is why the save
 * methods merge. Saving a game also moves the last save date forward on the profiles of all
 * players in that game.
 */
package com.myapp.games.dartmaster.v2.persistence;

import com.myapp.games.dartmaster.AbstractGame;
import com.myapp.games.dartmaster.Player;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;
import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.mindrot.jbcrypt.BCrypt;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class DatabaseAccess2
{
    private static final Logger logger = Logger.getLogger(DatabaseAccess2.class);

    @Autowired
    private EntityManager em;

    /**
     * Compares the name normalized as Profile.uniqueName, so " BOB " is taken once "Bob" is.
     */
    public boolean isUsernameTaken(String name)
    {
        String uniqName = StringUtils.trimToNull(StringUtils.lowerCase(name));
        return em.createQuery("select count(p) from Profile p where p.uniqueName = :name", Long.class).setParameter("name",
                uniqName).getSingleResult() > 0;
    }

    /**
     * Returns null when no profile matches or the password is wrong, and throws when more than one
     * profile has the normalized name.
     */
    public Player loginPlayer(String name, String password)
    {
        String uniqName = StringUtils.trimToNull(StringUtils.lowerCase(name));
        List<Profile> list = em.createQuery("select p from Profile p where p.uniqueName = :name", Profile.class).setParameter("name",
                uniqName).getResultList();
        switch (list.size())
        {
            case 0:
                return null;
            case 1:
                Profile loadedProfile = list.get(0);
                boolean correctPw = BCrypt.checkpw(password, loadedProfile.getPassword());
                if (!correctPw)
                {
                    logger.info("Password mismatch for player " + name);
                    return null;
                }
                // The profile's player is a lazy proxy, which cannot be read once this call's
                // transaction has ended.
                return (Player) Hibernate.unproxy(loadedProfile.getPlayer());
            default:
                throw new RuntimeException("more than 1 result found??? " + name);
        }
    }

    /**
     * Returns null when no game has the id; more than one match throws.
     */
    public AbstractGame loadGame(int id)
    {
        List<AbstractGame> loadedGames = em.createQuery("select g from AbstractGame g where g.id = :id", AbstractGame.class).setParameter("id",
                id).getResultList();

        switch (loadedGames.size())
        {
            case 0:
                return null;
            case 1:
                return loadedGames.get(0);
            default:
                throw new RuntimeException("more than 1 result found??? " + id);
        }
    }

    /**
     * The owner is compared as an entity, so only games whose owner column points at this player's
     * id are returned.
     */
    public List<AbstractGame> getSavedGames(Player owner)
    {
        TypedQuery<AbstractGame> query = em.createQuery("select g from AbstractGame g where g.owner = :owner", AbstractGame.class);
        query.setParameter("owner", owner);
        return query.getResultList();
    }

    /**
     * The Player is created here and stored through the profile's cascade, so callers get a
     * registered player without persisting it themselves.
     */
    public Player createPlayer(String name, String password)
    {
        String passwordHash = BCrypt.hashpw(password, BCrypt.gensalt());
        LocalDateTime now = LocalDateTime.now();

        Profile profile = new Profile();
        profile.setPlayer(new Player(name));
        profile.setPassword(passwordHash);
        profile.setLastSaveDate(now);
        profile.setRegistrationDate(now);

        em.persist(profile);
        // Flushing runs the insert within this call, so the prepare hook and the unique name
        // constraint are applied, and any conflict is raised here.
        em.flush();

        return profile.getPlayer();
    }

    /**
     * Returns the managed copy from merge; the argument stays detached, so callers should continue
     * with the returned instance.
     */
    public Player savePlayer(Player player)
    {
        int id = player.getId();
        if (id < 0)
        {
            throw new IllegalStateException("player is not registered!");
        }

        return em.merge(player);
    }

    public void saveGames(Player owner, Iterable<? extends AbstractGame> games)
    {
        games.forEach(g -> saveGame(owner, g));
    }

    /**
     * Rules: the owner must be one of the game's players, and a game without an owner takes the
     * caller as owner; a game owned by someone else throws.
     */
    public void saveGame(Player owner, AbstractGame game)
    {
        if (!game.getPlayers().contains(owner))
        {
            throw new IllegalStateException("player " + owner.getName() + " saves a game without participating!");
        }
        if (game.getOwner() == null)
        {
            if (owner == null)
            {
                throw new IllegalStateException("cannot save game without owner");
            }
            game.setOwner(owner);
        }
        if (!game.getOwner().equals(owner))
        {
            throw new IllegalStateException("player " + owner.getName() + " saves a game without owning it!");
        }
        // Example: a new game saved at time T gets creation date and last save date T; a later
        // save at T2 changes only the last save date.
        LocalDateTime now = LocalDateTime.now();
        game.setLastSaveDate(now);
        if (game.getCreationDate() == null)
        {
            game.setCreationDate(now);
        }
        game.setOwner(owner);
        // A game or owner loaded in an earlier call is detached. persist takes only a new or a
        // managed entity, so a detached one is merged first.
        em.persist(game.getId() < 0 ? game : em.merge(game));
        em.persist(owner.getId() < 0 ? owner : em.merge(owner));

        // update the last save date of all profiles involved
        List<Profile> profiles = em.createQuery("select pp from Profile pp where pp.player in (:players)", Profile.class).setParameter(
                "players", game.getPlayers()).getResultList();
        for (Profile profile : profiles)
        {
            profile.setLastSaveDate(now);
            em.persist(profile);
        }
        // Flushing writes the game, the owner and the profiles before returning, so a game saved
        // for the first time has its generated id.
        em.flush();
    }

    /**
     * Returns null when no player has the id.
     */
    public Player loadPlayer(int id)
    {
        return em.createQuery("select p from Player p where p.id = :id", Player.class).setParameter("id", id).getResultStream().findAny().orElse(
                null);
    }

    /**
     * Looks up the profile by its player's id rather than the profile's own id.
     */
    public Profile loadPlayerProfile(int id)
    {
        return em.createQuery("select p from Profile p where p.player.id = :id", Profile.class).setParameter("id", id).getResultStream().findAny().orElse(
                null);
    }

    /**
     * Owned games are removed first, then the player leaves the games of others, then the profile
     * and the player are removed, so no remaining row points at the removed player. The profile
     * lookup runs only for ids > 0.
     */
    public void deletePlayer(Player player)
    {
        em.createQuery("select g from AbstractGame g where g.owner = :owner", AbstractGame.class).setParameter("owner",
                player).getResultStream().forEach(em::remove);
        // Removing the player from each managed game's list is written back when the transaction
        // is flushed.
        em.createQuery("select g from AbstractGame g where :player member of g.players", AbstractGame.class).setParameter("player",
                player).getResultStream().forEach(g -> g.getPlayers().remove(player));
        if (player.getId() > 0)
        {
            Profile profile = loadPlayerProfile(player.getId());
            if (profile != null)
            {
                em.remove(profile);
            }
        }
        // The profile's cascade has already removed a player that has one, and find gives null for
        // it. For a detached player, find gives the managed instance.
        Optional.ofNullable(em.find(Player.class, player.getId())).ifPresent(em::remove);
    }
}
